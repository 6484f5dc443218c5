// Stand-in for MPAndroidChart's Easing (no registry serves the library): only the easing option the charts are given.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { EaseInOutQuad }
}
