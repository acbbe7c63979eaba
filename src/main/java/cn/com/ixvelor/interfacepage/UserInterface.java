package cn.com.ixvelor.interfacepage;

public interface UserInterface {

	/**
	 * 用户数据回调：返回结果标志、消息和代码
	 * */
	
	public void getUserdate(boolean boo,String message,String code);
}
