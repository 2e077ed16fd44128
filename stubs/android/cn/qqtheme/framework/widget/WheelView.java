// Stand-in for the AndroidPicker library's WheelView (not served by any registry): only its
// DividerConfig, the look of the lines between the options, is used here.
package cn.qqtheme.framework.widget;

public class WheelView {

    private WheelView() {
    }

    public static class DividerConfig {

        private int color = 0xFF83CDE6;
        private int alpha = 220;
        private float thick = 1;
        private float ratio;

        public void setColor(int color) {
            this.color = color;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        /** Line thickness in pixels. */
        public void setThick(float thick) {
            this.thick = thick;
        }

        /** Share of the width left blank, half at each end (0 is a full-width line). */
        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        /** The color with the configured alpha. */
        public int getColor() {
            return (alpha << 24) | (color & 0x00FFFFFF);
        }

        public float getThick() {
            return thick;
        }

        public float getRatio() {
            return ratio;
        }
    }
}
