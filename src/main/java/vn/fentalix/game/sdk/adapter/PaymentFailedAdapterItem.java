/*
 * Holds one stored failed purchase: the database row id used to delete it after a successful
 * retry, a display time, the order id sent as trans_id, and the purchase data and signature that
 * make up the receipt.
 */
package vn.fentalix.game.sdk.adapter;

public class PaymentFailedAdapterItem {
	public String DBRowId;
	public String time;
	public String devPayload;//order_id
	public String purchaseData;
	public String dataSignature;
	
	public PaymentFailedAdapterItem(String DBRowId,String time, String order_id, String purchaseData, String dataSignature){
		this.DBRowId = DBRowId;
		this.time = time;
		this.devPayload = order_id;
		this.purchaseData = purchaseData;
		this.dataSignature = dataSignature;
	}
}
