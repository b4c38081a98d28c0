package host.gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES 1.0 renderer, which Robolectric does not have. A plain GL10
 * that hands out texture names from glGenTextures, reports a 2048 maximum texture size and ignores
 * every drawing call. Nothing is drawn.
 */
public final class FakeGL {
	public static final int MAX_TEXTURE_SIZE = 2048;

	private FakeGL() {
	}

	public static GL10 create() {
		final AtomicInteger names = new AtomicInteger();
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("glGenTextures")) {
							int[] ids = (int[]) args[1];
							for (int i = 0; i < (Integer) args[0]; i++) {
								ids[(Integer) args[2] + i] = names.incrementAndGet();
							}
						} else if (name.equals("glGetIntegerv") && (Integer) args[0] == GL10.GL_MAX_TEXTURE_SIZE) {
							((int[]) args[1])[(Integer) args[2]] = MAX_TEXTURE_SIZE;
						} else if (name.equals("hashCode")) {
							return System.identityHashCode(proxy);
						} else if (name.equals("equals")) {
							return proxy == args[0];
						} else if (name.equals("toString")) {
							return "FakeGL";
						}
						// Any other call draws nothing and answers false, 0 or null, while a real
						// GL10 acts on the device's renderer.
						Class<?> r = method.getReturnType();
						if (r == boolean.class)
							return false;
						if (r == int.class)
							return 0;
						return null;
					}
				});
	}
}
