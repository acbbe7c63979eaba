package cn.com.ixvelor.gengduo.data;

/**
 * 积分记录（getIntegralList 以 JSON 返回，由 Gson 读取）。
 * type: "1" 上报, "2" 每日一题, "3" 立案, "5" 积分赠送, "7" 积分兑换。
 */
public class Ssp_integral {
	private String type;
	/**
	 * score and createtime are primitives, so a missing JSON key gives 0, not null.
	 */
	private int score;
	private long createtime;
	/** 赠送或兑换说明 */
	private String advice;

	public String getType() {
		return type;
	}

	public int getScore() {
		return score;
	}

	public long getCreatetime() {
		return createtime;
	}

	public String getAdvice() {
		return advice;
	}
}
