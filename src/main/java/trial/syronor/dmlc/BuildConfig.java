package trial.syronor.dmlc;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
