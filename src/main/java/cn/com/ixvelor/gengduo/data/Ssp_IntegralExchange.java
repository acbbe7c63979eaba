package cn.com.ixvelor.gengduo.data;

/**
 * 积分兑换规则文档（getIntegExchang 以 JSON 返回）：path 为文档在 doc_url 下的路径。
 */
public class Ssp_IntegralExchange {
	/**
	 * There is no setter. Gson fills path, and it stays null if the key is missing.
	 */
	private String path;

	public String getPath() {
		return path;
	}
}
