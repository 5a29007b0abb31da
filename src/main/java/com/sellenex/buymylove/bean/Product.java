/*
 * Holds one product. All values are Strings except the boolean select and the nested share holder.
 * Prices, kucun, purchaseQuantity and purchase_limit are kept as text, so callers parse them
 * before comparing or doing arithmetic.
 */
package com.sellenex.buymylove.bean;

public class Product {
	private String id;
	private String imageUrl;
	private String productName;
	private String productPrice;
	private String standard;
	private String kucun;
	/**
	 * Plain boolean that starts as false until setSelect is called; it is exposed through
	 * isSelect.
	 */
	private boolean select;
	private String purchaseQuantity;
	private String is_discount;
	private String baozhiqi;
	private String market_price;
	private String info;
	private String purchase_limit;
	/**
	 * The field and its nested type are both named share.
	 */
	private share share;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getKucun() {
		return kucun;
	}

	public void setKucun(String kucun) {
		this.kucun = kucun;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public String getPurchaseQuantity() {
		return purchaseQuantity;
	}

	public void setPurchaseQuantity(String purchaseQuantity) {
		this.purchaseQuantity = purchaseQuantity;
	}

	public String getIs_discount() {
		return is_discount;
	}

	public void setIs_discount(String is_discount) {
		this.is_discount = is_discount;
	}

	public String getBaozhiqi() {
		return baozhiqi;
	}

	public void setBaozhiqi(String baozhiqi) {
		this.baozhiqi = baozhiqi;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getPurchase_limit() {
		return purchase_limit;
	}

	public void setPurchase_limit(String purchase_limit) {
		this.purchase_limit = purchase_limit;
	}

	public share getShare() {
		return share;
	}

	public void setShare(share share) {
		this.share = share;
	}

	/**
	 * Getter-only holder for the share url, title, intro and image. It is static, so it keeps no
	 * reference to an enclosing Product.
	 */
	public static class share {
		private String share_url;
		private String share_title;
		private String share_intro;
		private String share_img;

		public String getShare_url() {
			return share_url;
		}

		public String getShare_title() {
			return share_title;
		}

		public String getShare_intro() {
			return share_intro;
		}

		public String getShare_img() {
			return share_img;
		}
	}
}
