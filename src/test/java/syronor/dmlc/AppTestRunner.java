package syronor.dmlc;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The one runner of every test class: android-all carries its own org.apache.http classes, which
 * would hide the httpclient 4.5 that the app is built against.
 */
public class AppTestRunner extends RobolectricTestRunner {
	/**
	 * Every test class uses this runner so the httpclient classes stay visible.
	 */
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// org.apache.http is left to the normal class loader, which finds the httpclient jar on
		// the test classpath.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
