/*
 * Keeps an in-memory catalogue of three preloaded PolicyLaws entries behind a single eagerly
 * created instance, and serves lookup by id and paged listings. Both getList overloads sort newest
 * first by publish time through PolicyLaws.compareTo, then cut a page from a 1-based page number.
 * The unfiltered calls sort the shared list itself, so its new order persists between calls. Any
 * exception during paging is printed and turns into a null result, while a page past the end gives
 * an empty list.
 */
package cn.com.ixvelor.zcfg.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PolicyLawsMgr {
	private static PolicyLawsMgr policyLawsMgr = new PolicyLawsMgr();
	/**
	 * Shared by all callers; filled only in the constructor, then reordered in place by getList.
	 */
	private List<PolicyLaws> policyLawList = new ArrayList<PolicyLaws>();

	private PolicyLawsMgr() {
		policyLawList.add(new PolicyLaws(
				"30040001",
				"国家发展改革委关于降低国内成品油价格的通知",
				"各省、自治区、直辖市、新疆生产建设兵团发展改革委、物价局，中国石油天然气集团公司、中国石油化工集团公司、中国海洋石油总公司：\n\n"
						+ "根据近期国际市场油价变化情况，按照现行成品油价格形成机制，决定降低成品油价格。现就有关事项通知如下：\n\n" + "一、成品油生产经营企业供军队及新疆生产建设兵团、国家储备用汽、柴油（标准品，下同）供应价格每吨均降低50元，调整后的汽、柴油供应价格分别为每吨8745和7625元。其他成品油价格相应调整。\n\n"
						+ "二、供交通、民航等专项用户汽、柴油最高供应价格等额调整。调整后的汽、柴油标准品最高供应价格每吨分别为 9145元和8025元。其中，供渔业、林业、农垦用汽、柴油供应价格暂按供军队用油价格执行。\n\n"
						+ "三、各地汽、柴油最高零售价格和批发价格等额调整。调整后各省（区、市）和中心城市汽、柴油最高零售价格水平见附件2。\n\n",
				"2014-05-09", "2014-05-10", "国家发展和改革委员会", "发改电[2014]118号"));

		policyLawList.add(new PolicyLaws(
				"30040002",
				"中华人民共和国商标法实施条例（2014）",
				"第一章 总 则\n\n" + "第一条 根据《中华人民共和国商标法》（以下简称商标法），制定本条例。\n\n"
						+ "第二条 本条例有关商品商标的规定，适用于服务商标。\n\n" + "第三条 商标持有人依照商标法第十三条规定请求驰名商标保护的，应当提交其商标构成驰名商标的证据材料。商标局、商标评审委员会应当依照商标法第十四条的规定，根据审查、处理案件的需要以及当事人提交的证据材料，对其商标驰名情况作出认定。\n\n"
						+ "第四条 商标法第十六条规定的地理标志，可以依照商标法和本条例的规定，作为证明商标或者集体商标申请注册。\n\n" + "第五条 当事人委托商标代理机构申请商标注册或者办理其他商标事宜，应当提交代理委托书。代理委托书应当载明代理内容及权限；外国人或者外国企业的代理委托书还应当载明委托人的国籍。\n\n"
						+ "第六条 申请商标注册或者办理其他商标事宜，应当使用中文。依照商标法和本条例规定提交的各种证件、证明文件和证据材料是外文的，应当附送中文译文；未附送的，视为未提交该证件、证明文件或者证据材料。\n\n" + "第七条 商标局、商标评审委员会工作人员有下列情形之一的，应当回避，当事人或者利害关系人可以要求其回避：\n\n"
						+ "第八条 以商标法第二十二条规定的数据电文方式提交商标注册申请等有关文件，应当按照商标局或者商标评审委员会的规定通过互联网提交。", "2014-04-29", "2014-05-01", "国务院", "国务院令第651号"));

		policyLawList
				.add(new PolicyLaws(
						"30040003",
						"住房城乡建设部关于印发《工程建设标准解释管理办法》的通知",
						"国务院有关部门，各省、自治区住房城乡建设厅，直辖市建委（建交委、规委），新疆生产建设兵团建设局，有关行业协会，有关单位：\n\n"
								+ "为加强工程建设标准解释工作的管理，规范工程建设标准解释工作，根据《标准化法》、《标准化法实施条例》和《实施工程建设强制性标准监督规定》（建设部令第81号）等有关规定，我部组织制定了《工程建设标准解释管理办法》，现印发给你们，自印发之日起实施。\n\n"
								+ "第一条　为加强工程建设标准实施管理，规范工程建设标准解释工作，根据《标准化法》、《标准化法实施条例》和《实施工程建设强制性标准监督规定》（建设部令第81号）等有关规定，制定本办法。\n\n"
								+ "第二条　工程建设标准解释（以下简称标准解释）是指具有标准解释权的部门（单位）按照解释权限和工作程序，对标准规定的依据、涵义以及适用条件等所作的书面说明。\n\n" + "第三条　本办法适用于工程建设国家标准、行业标准和地方标准的解释工作。\n\n"
								+ "第四条　国务院住房城乡建设主管部门负责全国标准解释的管理工作，国务院有关主管部门负责本行业标准解释的管理工作，省级住房城乡建设主管部门负责本行政区域标准解释的管理工作。\n\n"
								+ "第五条　标准解释应按照“谁批准、谁解释”的原则，做到科学、准确、公正、规范。\n\n", "2014-05-05", "2014-05-05",
						"住房和城乡建设部", "建标[2014]65号"));

	}

	public static PolicyLawsMgr getInstance() {
		return policyLawsMgr;
	}

	// 根据ID获取政策信息
	public PolicyLaws get(String id) {
		// Linear scan returning the first entry whose id equals the argument, or null when none
		// matches; a null id throws NullPointerException.
		PolicyLaws pl = null;
		for (PolicyLaws mPl : policyLawList) {
			if (id.equals(mPl.getId())) {
				pl = mPl;
				break;
			}
		}
		return pl;
	}

	/**
	 * 根据页号和每页的数据条数获取政策法规信息列表
	 * 
	 * @param pageNum
	 *            页号
	 * @param pageCount
	 *            每页的数据条数
	 * @return 政策法规信息列表，出错时返回null
	 */
	public List<PolicyLaws> getList(int pageNum, int pageCount) {
		try {
			Collections.sort(policyLawList);
			List<PolicyLaws> list = new ArrayList<PolicyLaws>();
			// Page 2 of size 2 gives start 2 and end 4; with three entries end is clipped to 3, so
			// the page holds one item. A page number below 1 makes start negative, subList throws,
			// and the catch returns null.
			int start = (pageNum - 1) * pageCount;
			int end = start + pageCount;

			if (start < policyLawList.size()) {
				if (end > policyLawList.size()) {
					// The page is a copy, so a later sort of the shared list leaves it intact.
					list = new ArrayList<PolicyLaws>(policyLawList.subList(start, policyLawList.size()));
				} else {
					list = new ArrayList<PolicyLaws>(policyLawList.subList(start, end));
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<PolicyLaws> getList(int pageNum, int pageCount, String condition) {
		try {
			List<PolicyLaws> list = new ArrayList<PolicyLaws>();
			List<PolicyLaws> _list = new ArrayList<PolicyLaws>();

			if (condition != null && !condition.equals("")) {
				for (PolicyLaws pl : policyLawList) {
					// Case-sensitive substring match on title, then body, then department; a null
					// field reached by this check throws, so the method returns null.
					if (pl.getTitle().contains(condition) || pl.getNote().contains(condition) || pl.getPublishDepart().contains(condition)) {
						_list.add(pl);
					}
				}
			} else {
				// Aliases the shared list, so the sort below reorders it; the filtered branch
				// sorts only its own copy.
				_list = policyLawList;
			}
			Collections.sort(_list);
			int start = (pageNum - 1) * pageCount;
			int end = start + pageCount;
			if (start < _list.size()) {
				if (end > _list.size()) {
					list = new ArrayList<PolicyLaws>(_list.subList(start, _list.size()));
				} else {
					list = new ArrayList<PolicyLaws>(_list.subList(start, end));
				}
			}

			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
