// Stand-in for the app's backend: the web pages that the app's web screens load from it (GET), in their plainest form.
package server;

import java.util.List;
import java.util.Map;

/**
 * Each page the app loads from the backend, as plain HTML; a page about a stored thing is built from the store:
 * <ul>
 * <li>/product/{id} (product rows, in WebContentActivity) and /h5/share.do?method=product&amp;id= (my store's preview): the
 * product: name, price (面议 when it has none), brand, description (the HTML that the description editor wrote), publisher</li>
 * <li>/jsp/integrallist.jsp: the points of the account whose session (_SNID) opened it, and its spreadings</li>
 * <li>/banner/ywbj (业务报价): the newest purchases; /banner/sytt (商业头条): the newest articles</li>
 * <li>/jsp/pushProduct.jsp, /jsp/pushProductDesc.jsp, /jsp/pushProductDetail.jsp, /jsp/pushPurchase.jsp
 * (ExplanationWebViewActivity, SpreadProductDetailActivity) and /user/marketingServices.do: how publishing and
 * spreading work here, as the calls do them</li>
 * <li>/plugs/web.do?method=index|loan|card|joinIndex (RMTToolsActivity): outside services, not to be had here</li>
 * <li>/assets/rmt/privacy.jsp, /assets/rmt/serviceAgreement.jsp, /assets/rmt/topNewsAgreement.jsp: their titles</li>
 * </ul>
 * Any other path is no page (null).
 */
final class PageCalls {

    private static final String PUBLISH = "填写产品名称、行业、规格和价格，保存后产品列在它的行业中；规格中最低的价格是产品的价格，"
            + "没有价格的产品显示面议。";
    private static final String SPREAD_PRODUCT = "把自己的产品推送给选中的用户：每推送一位用户用 10 积分（会员 8 积分），"
            + "积分不够时不能推送；对方收到推荐通知。";
    private static final String SPREAD_PURCHASE = "把自己的采购推送给选中的用户，请他们报价：对方收到报价邀请通知，不用积分。";

    private PageCalls() {
    }

    /** The page at the path (without its leading "/"), or null when there is none. */
    static String page(Store store, String path, Map<String, String> query) {
        switch (path) {
            case "jsp/pushProduct.jsp":
                return html("发布说明", p(PUBLISH));
            case "jsp/pushProductDesc.jsp":
            case "jsp/pushProductDetail.jsp":
                return html("推广说明", p(SPREAD_PRODUCT));
            case "jsp/pushPurchase.jsp":
                return html("推广说明", p(SPREAD_PURCHASE));
            case "user/marketingServices.do":
                return html("推广营销服务", p("推广产品：" + SPREAD_PRODUCT) + p("推广采购：" + SPREAD_PURCHASE));
            case "plugs/web.do":
                String title = "loan".equals(query.get("method")) ? "贷款服务" : "card".equals(query.get("method")) ? "信用卡服务"
                        : "joinIndex".equals(query.get("method")) ? "信贷合作专区" : "商务应用";
                return html(title, p("这项服务由外部机构提供，这里没有接入。"));
            case "assets/rmt/privacy.jsp":
                return html("隐私政策", "");
            case "assets/rmt/serviceAgreement.jsp":
                return html("服务条款", "");
            case "assets/rmt/topNewsAgreement.jsp":
                return html("服务协议", "");
            case "jsp/integrallist.jsp":
                return points(store, query.get("_SNID"));
            case "banner/ywbj":
                return latest("业务报价", store.all("purchase"), "title", "productName");
            case "banner/sytt":
                return latest("商业头条", store.all("article"), "articleName", "title");
            case "h5/share.do":
                return "product".equals(query.get("method")) ? product(store, StartCalls.parseLong(query.get("id"))) : null;
            default:
                return path.startsWith("product/") ? product(store, StartCalls.parseLong(path.substring(8))) : null;
        }
    }

    private static String product(Store store, long id) {
        Rec p = store.get("product", id);
        if (p == null) {
            return null;
        }
        Rec owner = store.get("user", p.num("uid", 0));
        java.math.BigDecimal price = p.str("price").matches("\\d+(\\.\\d+)?") ? new java.math.BigDecimal(p.str("price"))
                : java.math.BigDecimal.ZERO;
        return html(p.str("productName"), p(price.signum() > 0 ? "价格：" + price.stripTrailingZeros().toPlainString()
                + (p.str("supportUnit").isEmpty() ? "" : "/" + p.str("supportUnit")) : "价格：面议")
                + (p.str("productBrand").isEmpty() ? "" : p("品牌：" + p.str("productBrand")))
                + description(p.str("description"))
                + (owner == null ? "" : p("发布者：" + owner.str("chineseName") + " " + owner.str("company"))));
    }

    /**
     * The product's description as the HTML that the app's description editor wrote (RichTextEditor: its text parts and
     * {@code <img src="..."/>} between them, one a line), each line on its own.
     */
    static String description(String html) {
        return html.trim().isEmpty() ? ""
                : "<div class=\"description\">" + html.replace("\r\n", "\n").trim().replace("\n", "<br>") + "</div>";
    }

    private static String points(Store store, String token) {
        Rec session = token == null || token.isEmpty() ? null : store.first("session", "token", token);
        Rec user = session == null ? null : store.get("user", session.num("uid", 0));
        if (user == null) {
            return html("我的积分", p("请先登录"));
        }
        StringBuilder body = new StringBuilder(p("当前积分：" + user.integer("integral", 0)));
        for (Rec product : Store.newestFirst(store.where("product", "uid", user.id()))) {
            int reached = store.where("productSpread", "productId", product.id()).size();
            if (reached > 0) {
                body.append(p("推广「" + product.str("productName") + "」给 " + reached + " 位用户"));
            }
        }
        return html("我的积分", body.toString());
    }

    private static String latest(String title, List<Rec> records, String name, String otherName) {
        StringBuilder body = new StringBuilder();
        for (Rec r : Store.page(Store.newestFirst(records), 1, 10)) {
            body.append(p(r.str(name).isEmpty() ? r.str(otherName) : r.str(name)));
        }
        return html(title, body.length() == 0 ? p("暂无内容") : body.toString());
    }

    private static String p(String text) {
        return "<p>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</p>";
    }

    private static String html(String title, String body) {
        String heading = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<html><head><meta charset=\"utf-8\"><title>" + heading + "</title></head><body><h1>" + heading + "</h1>"
                + body + "</body></html>";
    }
}
