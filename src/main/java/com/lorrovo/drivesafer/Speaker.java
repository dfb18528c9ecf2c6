/*
 * Wraps a TextToSpeech engine whose setup finishes asynchronously in onInit; speech and silences
 * are queued only while allow(true) is in effect, and the flag starts false.
 */
package com.lorrovo.drivesafer;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks through TextToSpeech while allowed; MainActivity allows it while a headset is plugged in.
 */
public class Speaker implements TextToSpeech.OnInitListener {
	private final TextToSpeech tts;
	private boolean allowed = false;

	public Speaker(Context context) {
		tts = new TextToSpeech(context, this);
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.getDefault());
		}
	}

	public void allow(boolean allowed) {
		this.allowed = allowed;
	}

	public void speak(String text) {
		if (allowed) {
			// QUEUE_ADD appends to what is already queued instead of cutting it off, so speak and
			// pause calls play in order.
			tts.speak(text, TextToSpeech.QUEUE_ADD, null);
		}
	}

	/** Queues duration milliseconds of silence. */
	public void pause(int duration) {
		if (allowed) {
			tts.playSilence(duration, TextToSpeech.QUEUE_ADD, null);
		}
	}
}
