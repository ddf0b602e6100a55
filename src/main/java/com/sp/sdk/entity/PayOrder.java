/*
 * Holds one payment outcome passed to PayCallback. It carries the status and message, the amount,
 * extend info, the account and account name, the order id, the product id, name and description,
 * and a processing flag. All fields are mutable, and toString prints them all for logging.
 */
package com.sp.sdk.entity;

/**
 * 返回给游戏的支付结果: status 1 = 成功, 7 = 处理中, 404 = 失败.
 */
public class PayOrder {
    /**
     * Starts at 0, which is none of the codes 1, 7 or 404, so an order whose status was never set
     * stands apart from them.
     */
    private int status;
    private String msg;
    /**
     * The amount is kept as a String, so it is never parsed or rounded here, and "6.00" stays
     * exactly "6.00".
     */
    private String money;
    private String extendInfo;
    private String account;
    private String accountname;
    /**
     * Starts null, like every String field here, until it is set.
     */
    private String orderid;
    /**
     * This flag is separate from status and nothing links it to status 7, so the two can disagree
     * if only one is set.
     */
    private boolean processing;
    private String productid;
    private String productname;
    private String productdesc;

    public PayOrder() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProductdesc() {
        return productdesc;
    }

    public void setProductdesc(String productdesc) {
        this.productdesc = productdesc;
    }

    @Override
    public String toString() {
        // Prints all eleven fields in order, with strings inside single quotes. A null msg
        // therefore appears as msg='null', while a null int or boolean cannot occur.
        return "PayOrder{status=" + status
                + ", msg='" + msg + '\''
                + ", money='" + money + '\''
                + ", extendInfo='" + extendInfo + '\''
                + ", account='" + account + '\''
                + ", accountname='" + accountname + '\''
                + ", orderid='" + orderid + '\''
                + ", processing=" + processing
                + ", productid='" + productid + '\''
                + ", productname='" + productname + '\''
                + ", productdesc='" + productdesc + '\''
                + '}';
    }
}
