/*
 * Stand-in routes for the ads: the ad banner server of AdBannerModel (AD_BANNER_URL, which tests
 * point at url() + "/") with its bottom banner and interstitial requests, the banner images it
 * names, and the platform's install-referrer feedback (PF_DOMAIN). A banner request is checked the
 * way the SDK signs it (developer_key = sha1(packagename + androidid + timestamp)) and answered
 * with image banners that open the requesting app's store page; referrers are kept per package.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdRoutes {

	/** Images per banner answer. */
	private static final int PICS = 2;

	/** Install referrers received, by the reporting app's id. */
	public static final Map<String, List<String>> referrers = new ConcurrentHashMap<String, List<String>>();

	private AdRoutes() {
	}

	public static void register(final PlatformServer server) {
		server.route("/get_ads/banner", call -> banner(server, call));
		server.route("/get_ads/interstitial", call -> banner(server, call));

		// The banner images: 320x50 PNGs, a different colour for each number.
		server.route("/get_ads/pic/", call -> {
			int number = Integer.parseInt(call.path.replaceAll("\\D", ""));
			BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 320; x++) {
				for (int y = 0; y < 50; y++) {
					image.setRGB(x, y, Color.HSBtoRGB(number / (float) PICS, 0.6f, 0.9f));
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return png.toByteArray();
		});

		server.route("/adstat/gplus/feedback", call -> {
			String code = call.param("code");
			if (code == null) {
				return PlatformServer.reply(30, "no referrer code");
			}
			referrers.computeIfAbsent(String.valueOf(call.param("appid")), k -> new CopyOnWriteArrayList<String>()).add(code);
			return PlatformServer.reply(0, "ok");
		});
	}

	private static JSONObject banner(PlatformServer server, PlatformServer.Call call) throws Exception {
		String packageName = call.param("packagename");
		String key = sha1(packageName + call.params.get("androidid") + call.params.get("timestamp"));
		if (packageName == null || !key.equals(call.params.get("developer_key"))) {
			return new JSONObject().put("code", 1).put("msg", "bad developer_key");
		}
		JSONArray pics = new JSONArray();
		for (int i = 0; i < PICS; i++) {
			pics.put(new JSONObject().put("pic", server.url() + "/get_ads/pic/" + i + ".png")
					.put("url", "http://play.google.com/store/apps/details?id=" + packageName).put("url_type", 1));
		}
		JSONObject adInfo = new JSONObject().put("adchcode", 1).put("img_type", 1).put("pics", pics);
		return new JSONObject().put("code", 0).put("adinfo", adInfo);
	}

	private static String sha1(String text) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		return String.format("%040x", new BigInteger(1, digest.digest(text.getBytes(StandardCharsets.UTF_8))));
	}
}
