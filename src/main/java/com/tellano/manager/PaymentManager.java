/*
 * Declares the payment contract: a caller builds a PaymentRequest through its chained setters and
 * passes it, with an Activity and a PaymentHandler, to requestPay, and can also look up
 * per-country prices for a list of product IDs. PaymentRequest only stores values. The
 * order-creation request reads them through the getters, formats the two float amounts, and reads
 * extraMap by reflection because its getter is protected.
 */
package com.tellano.manager;

import android.app.Activity;

import com.welrano.utils.PTNotProguard;
import com.tellano.event.handler.PaymentHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支付模块功能调用接口
 * 
 *
 */
public interface PaymentManager extends PTNotProguard {
	/**
	 * 请求一次充值动作<br/>
	 * 主线程调用，不会在子线程中调用，故而Activity和PaymentHandler中的方法均可操作UI
	 * 
	 * @param activity 支付发送时的Activity,一般用来展示充值界面
	 * @param request 充值请求信息
	 * @param handler 充值回调
	 */
	void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler);

	public class PaymentRequest implements PTNotProguard {
        private String productId;
        private String productName;
        private String productDescription;
        private String currency;
        /**
         * Both amounts are plain floats; when an order is created they are formatted to two
         * decimals, so finer fractions are rounded, e.g. 9.999 is sent as 10.00.
         */
        private float amount;
        private float gameCoinAmount;
        private String gameExtra;
        private String gameUserId;
        private String gameUsername;
        private String serverId;
        /**
         * Null by default and assigned nowhere in this class; while it is null the order request
         * sends no extra_data parameter.
         */
        private HashMap<String, String> extraMap = null;
        /**
         * Defaults to 1, so a request that never calls setCount is sent as a single unit.
         */
        private int count = 1;


        /**
         * All strings start null, both amounts start at 0, count starts at 1 and extraMap starts
         * null.
         */
        public PaymentRequest() {
        }
        
        public float getAmount() {
			return amount;
		}

        public int getCount() {
            return count;
        }

        public String getCurrency() {
			return currency;
		}

		/**
         * 该方法仅限SDK内部调用，用来序列化构造请求URL
         */
		protected HashMap<String, String> getExtraMap() {
			// Returns the live map or null; because this method is protected, the order request
			// reads the field by reflection instead.
			return extraMap;
		}

		public float getGameCoinAmount() {
			return gameCoinAmount;
		}

		public String getGameExtra() {
			return gameExtra;
		}

		public String getGameUserId() {
			return gameUserId;
		}

		public String getGameUsername() {
			return gameUsername;
		}

		public String getProductDescription() {
			return productDescription;
		}

		public String getProductId() {
			return productId;
		}

		public String getProductName() {
			return productName;
		}

		public String getServerId() {
			return serverId;
		}



		/**
		 * Each setter returns this so calls chain, e.g. new
		 * PaymentRequest().setProductId(id).setAmount(6f).setCount(1).
		 */
		public PaymentRequest setAmount(float amount) {
			this.amount = amount;
			return this;
		}
		
		public PaymentRequest setCount(int count) {
            this.count = count;
            return this;
        }
		
		public PaymentRequest setCurrency(String currency) {
			this.currency = currency;
			return this;
		}

		public PaymentRequest setGameCoinAmount(float gameCoinAmount) {
			this.gameCoinAmount = gameCoinAmount;
			return this;
		}

		public PaymentRequest setGameExtra(String gameExtra) {
			this.gameExtra = gameExtra;
			return this;
		}

		public PaymentRequest setGameUserId(String gameUserId) {
			this.gameUserId = gameUserId;
			return this;
		}
		
		public PaymentRequest setGameUsername(String gameUsername) {
			this.gameUsername = gameUsername;
			return this;
		}

		public PaymentRequest setProductDescription(
				String productDescription) {
			this.productDescription = productDescription;
			return this;
		}

		public PaymentRequest setProductId(String productId) {
			this.productId = productId;
			return this;
		}

		public PaymentRequest setProductName(String productName) {
			this.productName = productName;
			return this;
		}

		public PaymentRequest setServerId(String serverId) {
			this.serverId = serverId;
			return this ;
		}

	}

    /**
     * 获取不同国家的游戏币价格
     * @param productIdList 游戏币包ID列表
     * @return 不同国家的游戏币价格列表
     */
    public ArrayList<String> getPriceByProductId(ArrayList<String> productIdList);
}
