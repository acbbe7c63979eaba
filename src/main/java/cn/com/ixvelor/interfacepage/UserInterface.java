/*
 * A one-method callback that receives the result of a user-status check.
 */
package cn.com.ixvelor.interfacepage;

public interface UserInterface {

	/**
	 * 用户状态回调：是否被冻结、冻结原因和发起的页面
	 * */
	
	public void getUserdate(boolean isclose,String closereason,String from);
}
