package com.ixlevex.floatingactionbutton;

public final class R {
    public static final class attr {
        /**  the resource identifier to set as the FAB icon 
             */
        public static final int drawable = 0x7f010094;
        /**  the shadow radius 
             */
        public static final int shadowRadius = 0x7f010095;
        /**  the shadow dx 
             */
        public static final int shadowDx = 0x7f010096;
        /**  the shadow dy 
             */
        public static final int shadowDy = 0x7f010097;
        /**  the shadow color 
             */
        public static final int shadowColor = 0x7f010098;
    }
    public static final class styleable {
        /** Attributes that can be used with a FloatingActionButton.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #FloatingActionButton_android_color android:color}</code></td><td>  the colour to set as the FAB background</td></tr>
           <tr><td><code>{@link #FloatingActionButton_drawable com.ixlevex.floatingactionbutton:drawable}</code></td><td>  the resource identifier to set as the FAB icon</td></tr>
           <tr><td><code>{@link #FloatingActionButton_shadowColor com.ixlevex.floatingactionbutton:shadowColor}</code></td><td>  the shadow color</td></tr>
           <tr><td><code>{@link #FloatingActionButton_shadowDx com.ixlevex.floatingactionbutton:shadowDx}</code></td><td>  the shadow dx</td></tr>
           <tr><td><code>{@link #FloatingActionButton_shadowDy com.ixlevex.floatingactionbutton:shadowDy}</code></td><td>  the shadow dy</td></tr>
           <tr><td><code>{@link #FloatingActionButton_shadowRadius com.ixlevex.floatingactionbutton:shadowRadius}</code></td><td>  the shadow radius</td></tr>
           </table>
           @see #FloatingActionButton_android_color
           @see #FloatingActionButton_drawable
           @see #FloatingActionButton_shadowColor
           @see #FloatingActionButton_shadowDx
           @see #FloatingActionButton_shadowDy
           @see #FloatingActionButton_shadowRadius
         */
        public static final int[] FloatingActionButton = {
            0x010101a5, 0x7f010094, 0x7f010095, 0x7f010096,
            0x7f010097, 0x7f010098
        };
        /**
          <p>This symbol is the offset where the <code>{@link android.R.attr#color}</code>
          attribute's value can be found in the {@link #FloatingActionButton} array.
                @attr name android:color
        */
        public static final int FloatingActionButton_android_color = 0;
        /**
          <p>This symbol is the offset where the {@link com.ixlevex.floatingactionbutton.R.attr#drawable}
          attribute's value can be found in the {@link #FloatingActionButton} array.
        */
        public static final int FloatingActionButton_drawable = 1;
        /**
          <p>This symbol is the offset where the {@link com.ixlevex.floatingactionbutton.R.attr#shadowColor}
          attribute's value can be found in the {@link #FloatingActionButton} array.
        */
        public static final int FloatingActionButton_shadowColor = 5;
        /**
          <p>This symbol is the offset where the {@link com.ixlevex.floatingactionbutton.R.attr#shadowDx}
          attribute's value can be found in the {@link #FloatingActionButton} array.
        */
        public static final int FloatingActionButton_shadowDx = 3;
        /**
          <p>This symbol is the offset where the {@link com.ixlevex.floatingactionbutton.R.attr#shadowDy}
          attribute's value can be found in the {@link #FloatingActionButton} array.
        */
        public static final int FloatingActionButton_shadowDy = 4;
        /**
          <p>This symbol is the offset where the {@link com.ixlevex.floatingactionbutton.R.attr#shadowRadius}
          attribute's value can be found in the {@link #FloatingActionButton} array.
        */
        public static final int FloatingActionButton_shadowRadius = 2;
    }
}
