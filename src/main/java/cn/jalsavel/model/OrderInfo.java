/*
 * Order detail made of plain string values plus a list of GoodsInfo items. Times, status and the
 * total price are strings and are never parsed or checked here.
 */
package cn.jalsavel.model;

import java.util.List;

/**
 * 订单信息
 */
public class OrderInfo {

	private String orderNo;

	private String addTime;

	private String recName;

	private String recAddress;

	private String recPhone;

	private String payWay;

	private String payTime;

	private String distributeWay;

	/**
	 * Free text; no set of allowed values is enforced.
	 */
	private String status;

	private String remark;

	/**
	 * setGoods stores the caller's list itself, not a copy, so later changes to that list show
	 * through getGoods; it stays null until set.
	 */
	private List<GoodsInfo> goods;

	private String terminalType;

	/**
	 * Stored as given and not computed from the goods list.
	 */
	private String totalPrice;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getRecName() {
		return recName;
	}

	public void setRecName(String recName) {
		this.recName = recName;
	}

	public String getRecAddress() {
		return recAddress;
	}

	public void setRecAddress(String recAddress) {
		this.recAddress = recAddress;
	}

	public String getRecPhone() {
		return recPhone;
	}

	public void setRecPhone(String recPhone) {
		this.recPhone = recPhone;
	}

	public String getPayWay() {
		return payWay;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getDistributeWay() {
		return distributeWay;
	}

	public void setDistributeWay(String distributeWay) {
		this.distributeWay = distributeWay;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<GoodsInfo> getGoods() {
		return goods;
	}

	public void setGoods(List<GoodsInfo> goods) {
		this.goods = goods;
	}

	public String getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
}
