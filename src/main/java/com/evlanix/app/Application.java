package com.evlanix.app;

/**
 *  Application的抽像类，提声调API与驱动其它module发生关系的接口
 *
 */
public abstract class Application {
	// dev 模式开关
	public static final boolean debug = true;
	
	
	/**
	 * only one application
	 */
	protected static Application sApplication = null;
	
	/**
	 * @return 当前运行的Application 对像.
	 */
	public static Application getApplication(){
		// Null until the first subclass instance has been constructed.
		return sApplication;
	}
	
	
	/*
	 * 确保application只有一个实例运行
	 */
	public Application(){
		// A second construction throws, so only the first instance is ever registered.
		if(sApplication != null){
			throw new RuntimeException("Only one App instance allowed:"+getClass().getName());
		}
		sApplication = this;
	}
	
	/**
	 * 由支持的应用来注册系统相关的一些对像实 instance
	 * @param key 对像的类型
	 * @return object
	 */
	public abstract Object getResource(String key);
	
	
	/**
	 * 获取当前版本的版本号
	 * @return 返本号
	 */
	public abstract int getVersionCode();
}
