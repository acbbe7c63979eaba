package cn.com.ixvelor.ssp.luan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
