/*
 * Holds one case record as a plain serializable bean: two constructors fill a subset of fields in
 * one call, and every field, including those no constructor touches, can be read and written
 * through its getter and setter. The batch constructor takes 13 values and the non-batch one takes
 * 27; all other fields stay null until a setter runs. Times are kept as Long and the amount as
 * Double, so an unset value is null rather than zero. Nothing here validates a value or keeps
 * related fields consistent with each other.
 */
package cn.com.ixvelor.clwt;

import java.io.Serializable;

/**
 * 非公路案件Bean
 */
public class WtajInfo implements Serializable{
	/**
	 * Set by neither constructor, so it is null until setNoticeNO is called; it sits apart from
	 * the other fields but is serialized with them like any other non-transient field.
	 */
	private String noticeNO;
	public String getNoticeNO() {
		return noticeNO;
	}
	public void setNoticeNO(String noticeNO) {
		this.noticeNO = noticeNO;
	}
	/**
	 * Leaves every field null; the caller then fills the record entirely through setters.
	 */
	public WtajInfo(){}
	 
	/**
	 * 批量时
	 * @param id 案件uuid
	 * @param wtajCode 非公路编号
	 * @param carNo 车牌号
	 * @param carNoType 车牌种类
	 * @param lllegalAddress 违法地点
	 * @param trunkroadCode 路段编号
	 * @param reportedPerson1 所属人一
	 * @param reportedUnit 所属单位
	 * @param createTime 创建时间
	 * @param isPrintAj 是否打印案件处理单
	 * @param isPrintDecision 是否打印处罚决定书
	 * @param isPrintReceipt 是否打印收据
	 * @param status 案件状态
	 */
	public WtajInfo(String id, String wtajCode, String carNo,
			String carNoType, String lllegalAddress, String trunkroadCode,
			String reportedPerson1, String reportedUnit, Long createTime,
			String isPrintAj, String isPrintDecision, String isPrintReceipt,
			String status) {
		// Fills 13 fields for the batch case. roadOrMileage, lllegalDate, the person data, the
		// decision, punishment and receipt fields, reportedPerson2, the photo fields and remark
		// all stay null. Many parameters are adjacent Strings, so swapping two arguments still
		// compiles and silently stores values in the wrong fields.
		super();
		this.id = id;
		this.wtajCode = wtajCode;
		this.carNo = carNo;
		this.carNoType = carNoType;
		this.lllegalAddress = lllegalAddress;
		this.trunkroadCode = trunkroadCode;
		this.reportedPerson1 = reportedPerson1;
		this.reportedUnit = reportedUnit;
		this.createTime = createTime;
		this.isPrintAj = isPrintAj;
		this.isPrintDecision = isPrintDecision;
		this.isPrintReceipt = isPrintReceipt;
		this.status = status;
	}
	
	/**
	 * 非批量时
	 * @param id 案件uuid
	 * @param wtajCode 非公路编号
	 * @param carNo 车牌号
	 * @param carNoType 车牌种类
	 * @param lllegalAddress 违法地点
	 * @param trunkroadCode 路段编号
	 * @param roadOrMileage 路线名称或里程桩号
	 * @param lllegalDate 违法时间
	 * @param personName 当事人姓名
	 * @param personIdNumber 当事人身份证号
	 * @param personHomeAddress 当事人住址
	 * @param decisionNo 决定书编号
	 * @param punishDate 处罚日期
	 * @param punishContent 处罚内容
	 * @param punishMoney 处罚金额
	 * @param receiptNo 收据号
	 * @param reportedPerson1 所属人一
	 * @param reportedPerson2 所属人二
	 * @param reportedUnit 所属单位
	 * @param createTime 创建时间
	 * @param photoPath 图片地址
	 * @param photoType 图片后缀
	 * @param isPrintAj 是否打印案件处理单
	 * @param isPrintDecision 是否打印处罚决定书
	 * @param isPrintReceipt 是否打印收据单
	 * @param remark 备注
	 * @param status 案件状态
	 */
	public WtajInfo(String id, String wtajCode, String carNo,
			String carNoType, String lllegalAddress, String trunkroadCode,
			String roadOrMileage, Long lllegalDate, String personName,
			String personIdNumber, String personHomeAddress,
			String decisionNo, Long punishDate, String punishContent,
			Double punishMoney, String receiptNo, String reportedPerson1,
			String reportedPerson2, String reportedUnit, Long createTime,
			String photoPath, String photoType, String isPrintAj,
			String isPrintDecision, String isPrintReceipt, String remark,
			String status) {
		// Fills 27 fields, a superset of the batch constructor; trunkroadName, noticeNO and every
		// field declared from iscarno onward are still left null. Here createTime is the 20th
		// argument rather than the 9th, so code that switches between the two constructors must
		// move it.
		super();
		this.id = id;
		this.wtajCode = wtajCode;
		this.carNo = carNo;
		this.carNoType = carNoType;
		this.lllegalAddress = lllegalAddress;
		this.trunkroadCode = trunkroadCode;
		this.roadOrMileage = roadOrMileage;
		this.lllegalDate = lllegalDate;
		this.personName = personName;
		this.personIdNumber = personIdNumber;
		this.personHomeAddress = personHomeAddress;
		this.decisionNo = decisionNo;
		this.punishDate = punishDate;
		this.punishContent = punishContent;
		this.punishMoney = punishMoney;
		this.receiptNo = receiptNo;
		this.reportedPerson1 = reportedPerson1;
		this.reportedPerson2 = reportedPerson2;
		this.reportedUnit = reportedUnit;
		this.createTime = createTime;
		this.photoPath = photoPath;
		this.photoType = photoType;
		this.isPrintAj = isPrintAj;
		this.isPrintDecision = isPrintDecision;
		this.isPrintReceipt = isPrintReceipt;
		this.remark = remark;
		this.status = status;
	}

	/**
	 * Taken as given; nothing here generates the id or checks its format.
	 */
	private String id;//案件ID(uuid)
	
	private String wtajCode;//案件编号

	private String carNo;//车牌号码
	
	private String carNoType;//车牌种类

	private String lllegalAddress;//违法地点
	
	private String trunkroadCode;//干道编号
	/**
	 * Only trunkroadCode is set by the constructors, while trunkroadName is filled separately
	 * through setTrunkroadName, so the two can disagree if only one of them is updated.
	 */
	private String trunkroadName;//干道名称

	private String roadOrMileage;//路线或里程桩号
	
	/**
	 * Times are boxed Long values whose unit this class does not fix; a null must be checked
	 * before unboxing to long, which would otherwise throw NullPointerException.
	 */
	private Long lllegalDate;//违法时间
	
	private String personName;//当事人姓名
	
	private String personIdNumber;//当事人身份证号
	
	private String personHomeAddress;//当事人住址
	
	private String decisionNo;//非公路行政处罚决定书编号
	
	private Long punishDate;//处罚时间
	
	private String punishContent;//处罚内容
	
	/**
	 * Stored as binary floating point, so decimal amounts such as 0.1 are only approximated, and
	 * sums of several amounts can drift slightly.
	 */
	private Double punishMoney;//处罚金额

	private String receiptNo;//非公路行政事业收入专用票据
	
	private String reportedPerson1;//上报人一
	
	private String reportedPerson2;//上报人二
	
	private String reportedUnit;//上报单位
	
	private Long createTime;//创建时间
	
	private String photoPath;//照片路径
	
	private String photoType;//照片后缀
	
	/**
	 * The three print flags are Strings rather than booleans and accept any text, so the meaning
	 * of each value is set by the code that writes them.
	 */
	private String isPrintAj;//案件受理单状态
	
	private String isPrintDecision;//非公路行政处罚决定书状态
	private String isPrintReceipt;//非公路行政事业收入专用票据状态

	private String remark;//备注
	
	/**
	 * Free text as well; no state transitions are enforced here, and both constructors take it as
	 * their last argument.
	 */
	private String status;//案件状态
	
	/**
	 * No constructor assigns any field from here down; each starts null and is filled only through
	 * its setter.
	 */
	private String iscarno;//是否机动车
	
	private String active;//活动
	private String cause;//发起原因
	private String isexport;//是否导出
	private String punishNo;//处罚号
	private String arcsize;//图片大小
	
	private String driveNo;//驾驶证号
	private String passportDept;//驾驶证发证机关
	private String driveType;//驾驶证类型
	private String carType;// 车辆类型
	private String tel;//联系电话
	private String billNo;//票据号
	/**
	 * The only Long among these extra fields; like the other times it may be null.
	 */
	private Long dealDate;// 办案日期
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWtajCode() {
		return wtajCode;
	}

	public void setWtajCode(String wtajCode) {
		this.wtajCode = wtajCode;
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public String getCarNoType() {
		return carNoType;
	}

	public void setCarNoType(String carNoType) {
		this.carNoType = carNoType;
	}

	public String getLllegalAddress() {
		return lllegalAddress;
	}

	public void setLllegalAddress(String lllegalAddress) {
		this.lllegalAddress = lllegalAddress;
	}

	public String getTrunkroadCode() {
		return trunkroadCode;
	}

	public void setTrunkroadCode(String trunkroadCode) {
		this.trunkroadCode = trunkroadCode;
	}

	public String getRoadOrMileage() {
		return roadOrMileage;
	}

	public void setRoadOrMileage(String roadOrMileage) {
		this.roadOrMileage = roadOrMileage;
	}

	/**
	 * Null on records built by the batch or no-arg constructor until setLllegalDate runs.
	 */
	public Long getLllegalDate() {
		return lllegalDate;
	}

	public void setLllegalDate(Long lllegalDate) {
		this.lllegalDate = lllegalDate;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getPersonIdNumber() {
		return personIdNumber;
	}

	public void setPersonIdNumber(String personIdNumber) {
		this.personIdNumber = personIdNumber;
	}

	public String getPersonHomeAddress() {
		return personHomeAddress;
	}

	public void setPersonHomeAddress(String personHomeAddress) {
		this.personHomeAddress = personHomeAddress;
	}

	public String getDecisionNo() {
		return decisionNo;
	}

	public void setDecisionNo(String decisionNo) {
		this.decisionNo = decisionNo;
	}

	public Long getPunishDate() {
		return punishDate;
	}

	public void setPunishDate(Long punishDate) {
		this.punishDate = punishDate;
	}

	public String getPunishContent() {
		return punishContent;
	}

	public void setPunishContent(String punishContent) {
		this.punishContent = punishContent;
	}

	/**
	 * Returns the boxed value, which is null on records built by the batch or no-arg constructor
	 * until setPunishMoney runs.
	 */
	public Double getPunishMoney() {
		return punishMoney;
	}

	public void setPunishMoney(Double punishMoney) {
		this.punishMoney = punishMoney;
	}

	public String getReceiptNo() {
		return receiptNo;
	}

	public void setReceiptNo(String receiptNo) {
		this.receiptNo = receiptNo;
	}

	public String getReportedPerson1() {
		return reportedPerson1;
	}

	public void setReportedPerson1(String reportedPerson1) {
		this.reportedPerson1 = reportedPerson1;
	}

	public String getReportedPerson2() {
		return reportedPerson2;
	}

	public void setReportedPerson2(String reportedPerson2) {
		this.reportedPerson2 = reportedPerson2;
	}

	public String getReportedUnit() {
		return reportedUnit;
	}

	public void setReportedUnit(String reportedUnit) {
		this.reportedUnit = reportedUnit;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoType() {
		return photoType;
	}

	public void setPhotoType(String photoType) {
		this.photoType = photoType;
	}

	public String getIsPrintAj() {
		return isPrintAj;
	}

	public void setIsPrintAj(String isPrintAj) {
		this.isPrintAj = isPrintAj;
	}

	public String getIsPrintDecision() {
		return isPrintDecision;
	}

	public void setIsPrintDecision(String isPrintDecision) {
		this.isPrintDecision = isPrintDecision;
	}

	public String getIsPrintReceipt() {
		return isPrintReceipt;
	}

	public void setIsPrintReceipt(String isPrintReceipt) {
		this.isPrintReceipt = isPrintReceipt;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns the stored text as is; null unless setIscarno was called.
	 */
	public String getIscarno() {
		return iscarno;
	}

	public void setIscarno(String iscarno) {
		this.iscarno = iscarno;
	}

	public String getTrunkroadName() {
		return trunkroadName;
	}

	public void setTrunkroadName(String trunkroadName) {
		this.trunkroadName = trunkroadName;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public String getIsexport() {
		return isexport;
	}

	public void setIsexport(String isexport) {
		this.isexport = isexport;
	}

	public String getPunishNo() {
		return punishNo;
	}

	public void setPunishNo(String punishNo) {
		this.punishNo = punishNo;
	}

	public String getArcsize() {
		return arcsize;
	}

	public void setArcsize(String arcsize) {
		this.arcsize = arcsize;
	}

	public String getDriveNo() {
		return driveNo;
	}

	public void setDriveNo(String driveNo) {
		this.driveNo = driveNo;
	}

	public String getPassportDept() {
		return passportDept;
	}

	public void setPassportDept(String passportDept) {
		this.passportDept = passportDept;
	}

	public String getDriveType() {
		return driveType;
	}

	public void setDriveType(String driveType) {
		this.driveType = driveType;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	/**
	 * Null unless setDealDate was called, since neither constructor takes this value.
	 */
	public Long getDealDate() {
		return dealDate;
	}

	public void setDealDate(Long dealDate) {
		this.dealDate = dealDate;
	}

}
