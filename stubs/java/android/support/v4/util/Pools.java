// Stand-in for the support library 28 class that Glide 4.9.0 uses: its pools hand on to AndroidX's Pools.
package android.support.v4.util;

public final class Pools {

    public interface Pool<T> {
        T acquire();

        boolean release(T instance);
    }

    public static class SimplePool<T> implements Pool<T> {
        private final androidx.core.util.Pools.SimplePool<T> mPool;

        public SimplePool(int maxPoolSize) {
            mPool = new androidx.core.util.Pools.SimplePool<>(maxPoolSize);
        }

        @Override
        public T acquire() {
            return mPool.acquire();
        }

        @Override
        public boolean release(T instance) {
            return mPool.release(instance);
        }
    }

    public static class SynchronizedPool<T> extends SimplePool<T> {

        public SynchronizedPool(int maxPoolSize) {
            super(maxPoolSize);
        }

        @Override
        public synchronized T acquire() {
            return super.acquire();
        }

        @Override
        public synchronized boolean release(T instance) {
            return super.release(instance);
        }
    }
}
