// Stand-in for Iris/Oculus net.irisshaders.iris.uniforms.SystemTimeUniforms: the frameCounter and frameTimeCounter uniforms.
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
        private long lastStartTime = -1;
        private float frameTimeCounter;
        private float lastFrameTime;

        public void beginFrame(long frameStartTime) {
            lastFrameTime = lastStartTime < 0 ? 0.0F : (frameStartTime - lastStartTime) / 1.0E9F;
            frameTimeCounter += lastFrameTime;
            if (frameTimeCounter >= 3600.0F) frameTimeCounter = 0.0F;
            lastStartTime = frameStartTime;
        }

        public float getFrameTimeCounter() {
            return frameTimeCounter;
        }

        public float getLastFrameTime() {
            return lastFrameTime;
        }
    }
}
