// Stand-in for the app's backend: the name cards a user saves (scanned or typed in), listed and deleted.
package server;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Name cards are "nameCard" records: the card JSON the app sends (chineseName, company, cardPic,
 * clientId...) plus uid (the owner), serverId and modifyTime. saveNameCard answers without a
 * Message on success, as its caller takes any Message for a refusal.
 */
final class NameCardCalls {

    private NameCardCalls() {
    }

    static void register(BackendServer s) {
        // Reading a card: its picture is kept (cardPic), but no text is read from it here (there is
        // no recognition service), so the card's fields come back empty for the user to fill in.
        for (String name : new String[] {"ocrNameCard", "recognizeCardImage", "recognizeNameCard", "scanCard"}) {
            s.signedIn(name, c -> {
                String url = ProfileCalls.saveImage(c, c.str("imageData", "cardData"));
                return url == null ? Call.fail("图片为空", Rec.of("card", new Rec()))
                        : Call.ok(Rec.of("card", Rec.of("cardPic", url, "cardType", c.integer("cardType", 0))));
            });
        }
        s.signedIn("rotateNameCardImage", NameCardCalls::rotate);
        // A request for printed cards: the details (params) and the picture of the card; back 1 when taken.
        s.signedIn("uploadBusinessCard", c -> {
            String url = ProfileCalls.saveImage(c, c.str("image"));
            Object params = c.json("params");
            if (url == null || !(params instanceof Map)) {
                return Call.fail("请拍摄名片", Rec.of("back", -1));
            }
            @SuppressWarnings("unchecked")
            Rec order = new Rec((Map<String, Object>) params);
            order.put("uid", c.uid());
            order.put("cardPic", url);
            order.put("createTime", System.currentTimeMillis());
            Rec saved = c.store.add("businessCardOrder", order);
            return Call.ok(Rec.of("back", 1, "id", saved.id()));
        });
        s.signedIn("saveNameCard", c -> {
            Rec card = card(c);
            if (card == null) {
                return Call.fail("名片内容为空");
            }
            long id = card.num("ID", card.num("id", 0));
            card.remove("ID");
            card.remove("UID");
            card.remove("id");
            Rec saved = id > 0 ? c.store.get("nameCard", id) : null;
            if (saved != null && saved.num("uid", 0) != c.uid()) {
                return Call.fail("名片不存在");
            }
            if (saved == null) {
                card.put("uid", c.uid());
                saved = c.store.add("nameCard", card);
            } else {
                saved.putAll(card);
            }
            saved.put("serverId", saved.id());
            saved.put("modifyTime", System.currentTimeMillis());
            return Rec.of("Result", Rec.of("serverId", saved.id(), "modifyTime", saved.get("modifyTime")));
        });
        s.signedIn("syncNameCard", c -> {
            Rec card = own(c);
            if (card == null) {
                return Call.fail("名片不存在");
            }
            card.put("synced", 1);
            card.put("isContacts", 1);
            return Call.ok(card);
        });
        s.signedIn("getNameCards", c -> {
            final List<String> ids = c.list("nameCardIds");
            List<Rec> cards = c.store.where("nameCard", r -> r.num("uid", 0) == c.uid()
                    && (ids.isEmpty() || ids.contains(String.valueOf(r.id()))));
            return Call.ok(Rec.of("ContactArray", cards, "ContactCount", cards.size()));
        });
        s.signedIn("deleteNameCard", c -> {
            Rec card = own(c);
            if (card == null) {
                return Call.fail("名片不存在");
            }
            c.store.remove("nameCard", card.id());
            return Call.ok(Rec.of("id", card.id(), "datas", c.store.where("nameCard", "uid", c.uid())));
        });
    }

    /** The card JSON object among the call's fields. */
    @SuppressWarnings("unchecked")
    static Rec card(Call c) {
        for (String f : c.fields.keySet()) {
            Object v = c.json(f);
            if (v instanceof Map) {
                return new Rec((Map<String, Object>) v);
            }
        }
        return null;
    }

    static Rec own(Call c) {
        Rec card = c.store.get("nameCard", c.num("nameCardId", 0));
        return card != null && card.num("uid", 0) == c.uid() ? card : null;
    }

    /** Turns one of the caller's uploaded pictures by a multiple of 90 degrees; the caller reads the text SUCCESS. */
    static Rec rotate(Call c) throws Exception {
        String src = c.str("nameCardImageSrc");
        Rec image = c.store.get("image", StartCalls.parseLong(src.substring(src.lastIndexOf('/') + 1)));
        int angle = ((c.integer("rotateAngle", 0) % 360) + 360) % 360;
        BufferedImage in = image == null || image.num("uid", 0) != c.uid() || angle % 90 != 0 ? null
                : ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image.str("data"))));
        if (in == null) {
            return Rec.of("Raw", "FAILURE");
        }
        boolean turned = angle % 180 != 0;
        BufferedImage out = new BufferedImage(turned ? in.getHeight() : in.getWidth(),
                turned ? in.getWidth() : in.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.translate(out.getWidth() / 2.0, out.getHeight() / 2.0);
        g.rotate(Math.toRadians(angle));
        g.drawImage(in, -in.getWidth() / 2, -in.getHeight() / 2, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        image.put("data", Base64.getEncoder().encodeToString(bytes.toByteArray()));
        return Rec.of("Raw", "SUCCESS");
    }
}
