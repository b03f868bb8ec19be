/*
 * Goods entry with every value kept as a string, including the price, so no number parsing or
 * formatting happens here; OrderInfo holds a list of these.
 */
package cn.jalsavel.model;

/**
 * 商品信息
 */
public class GoodsInfo {

	private String goodsNo;

	private String goodsName;

	/**
	 * The price is stored exactly as given; any conversion to a number is left to whoever reads
	 * it.
	 */
	private String goodsPrice;

	private String goodsPhoto;

	private String goodsLinks;

	private String attribute;

	public String getGoodsNo() {
		return goodsNo;
	}

	public void setGoodsNo(String goodsNo) {
		this.goodsNo = goodsNo;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsPhoto() {
		return goodsPhoto;
	}

	public void setGoodsPhoto(String goodsPhoto) {
		this.goodsPhoto = goodsPhoto;
	}

	public String getGoodsLinks() {
		return goodsLinks;
	}

	public void setGoodsLinks(String goodsLinks) {
		this.goodsLinks = goodsLinks;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}
}
