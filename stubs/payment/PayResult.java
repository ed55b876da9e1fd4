// Stand-in for the Alipay sample's payment.PayResult: parses the text PayTask.pay returns.
package payment;

/**
 * Reads {@code resultStatus={9000};memo={...};result={...}}.
 */
public class PayResult {

    private String resultStatus = "";
    private String memo = "";

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            int equals = part.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String key = part.substring(0, equals).trim();
            String value = part.substring(equals + 1).trim();
            if (value.startsWith("{") && value.endsWith("}")) {
                value = value.substring(1, value.length() - 1);
            }
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("memo".equals(key)) {
                memo = value;
            }
        }
    }

    /**
     * The status in words ("操作成功" when paid). Status codes: 9000 paid, 8000 in progress,
     * 4000 failed, 6001 cancelled, 6002 network error; any other gives the memo.
     */
    public String getResultMessage() {
        if ("9000".equals(resultStatus)) {
            return "操作成功";
        } else if ("8000".equals(resultStatus)) {
            return "正在处理中";
        } else if ("4000".equals(resultStatus)) {
            return "订单支付失败";
        } else if ("6001".equals(resultStatus)) {
            return "用户中途取消";
        } else if ("6002".equals(resultStatus)) {
            return "网络连接出错";
        }
        return memo;
    }
}
