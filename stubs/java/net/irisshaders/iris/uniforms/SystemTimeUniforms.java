// Stand-in for Iris/Oculus net.irisshaders.iris.uniforms.SystemTimeUniforms: the frameCounter uniform and the frame
// timer's per-frame step (nothing reads the frame time here).
package net.irisshaders.iris.uniforms;

public final class SystemTimeUniforms {
    public static final FrameCounter COUNTER = new FrameCounter();
    public static final Timer TIMER = new Timer();

    public static final class FrameCounter {
        private int count;

        public int getAsInt() {
            return count;
        }

        public void beginFrame() {
            count = (count + 1) % 720720;
        }
    }

    public static final class Timer {
        public void beginFrame(long frameStartTime) {
        }
    }
}
