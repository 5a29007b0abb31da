// Stand-in of the app's shop server, for the tests and the start command: NOT the real server.
// Serves /api/*.php over HTTP and HTTPS from in-memory data seeded by stubs/server/data.json.
// Run: java -Dfile.encoding=UTF-8 -cp <gson.jar> stubs/server/ShopServer.java [data.json]
import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class ShopServer {
	static final String IMG = "http://shop.example/img/";
	static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
	static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	static final SecureRandom rnd = new SecureRandom();
	static JsonObject data;
	static final Map<String, JsonObject> comms = new LinkedHashMap<>(), products = new LinkedHashMap<>();
	static final Map<String, JsonObject> members = new HashMap<>(); // by phone
	static final Map<String, JsonObject> byMid = new HashMap<>();
	static final Set<String> tokens = new HashSet<>();
	static final Map<String, String> codes = new HashMap<>(); // phone -> sms code
	static final Map<String, List<JsonObject>> addresses = new HashMap<>(), coupons = new HashMap<>(), comments = new HashMap<>();
	static final Map<String, Map<String, JsonObject>> orders = new HashMap<>();
	static int seq = 1000;

	static class Fail extends RuntimeException {
		Fail(String m) { super(m); }
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		data = JsonParser.parseString(Files.readString(Paths.get(args.length > 0 ? args[0] : "stubs/server/data.json"))).getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("communities")) comms.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("products")) products.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
		char[] pw = "changeit".toCharArray();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(new File(System.getProperty("keystore", "stubs/server.jks")), pw), pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpServer http = HttpServer.create(new InetSocketAddress(System.getProperty("bind", "0.0.0.0"), Integer.getInteger("http.port", 80)), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("bind", "0.0.0.0"), Integer.getInteger("https.port", 443)), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", ShopServer::handle);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		out.println("READY");
		out.flush();
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String file = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/img/") && file.endsWith(".png")) {
				image(ex, file.substring(0, file.length() - 4));
				return;
			}
			Map<String, String> p = params(ex);
			if (file.equals("docx.php") || file.equals("doc.php")) {
				JsonElement doc = data.getAsJsonObject("docs").get(p.getOrDefault("file", ""));
				send(ex, doc == null ? 404 : 200, "text/html; charset=utf-8", doc == null ? "文档不存在" : doc.getAsString());
				return;
			}
			JsonObject r;
			synchronized (ShopServer.class) {
				try {
					r = api(file, p);
				} catch (Fail f) {
					r = fail(f.getMessage());
				} catch (RuntimeException e) {
					e.printStackTrace();
					r = fail("参数错误");
				}
			}
			send(ex, r == null ? 404 : 200, "application/json; charset=utf-8", gson.toJson(r == null ? fail("接口不存在") : r));
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	static JsonObject api(String file, Map<String, String> p) {
		String a = p.getOrDefault("action", "");
		switch (file) {
		case "about.php": {
			JsonObject r = data.getAsJsonObject("about").deepCopy();
			r.addProperty("state", "1");
			return r;
		}
		case "product.php":
			if (a.equals("verification_code")) {
				String t = Long.toHexString(rnd.nextLong());
				tokens.add(t);
				JsonObject r = new JsonObject();
				r.addProperty("state", "1");
				r.addProperty("verification_code", t);
				return r;
			} else if (a.equals("search")) {
				String k = p.getOrDefault("keyword", "").trim();
				JsonArray list = new JsonArray();
				for (JsonObject o : products.values())
					if (str(o, "comm_id").equals(p.get("comm_id")) && !k.isEmpty() && str(o, "name").contains(k)) list.add(product(o));
				if (list.size() == 0) throw new Fail("没有找到相关商品");
				return ok(listOf(list));
			}
			break;
		case "member_sms.php": {
			String phone = p.getOrDefault("phone", ""), type = p.getOrDefault("type", "");
			if (!tokens.remove(p.getOrDefault("verification_code", ""))) throw new Fail("验证失败，请重新获取");
			if (!phone.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
			if (type.equals("0") && members.containsKey(phone)) throw new Fail("该手机号已注册");
			if (type.equals("1") && !members.containsKey(phone)) throw new Fail("该手机号未注册");
			String code = String.format("%06d", rnd.nextInt(1000000));
			codes.put(phone, code);
			// The code is only printed to standard output, not sent as a text message.
			// ShopServerHelper collects these "SMS <phone> <code>" lines after READY, so tests can
			// type the newest code for a phone.
			out.println("SMS " + phone + " " + code);
			return ok("验证码已发送");
		}
		case "register.php":
		case "forget.php": {
			String phone = p.getOrDefault("account", ""), pwd = p.getOrDefault("pwd", "");
			if (!p.getOrDefault("captcha", "x").equals(codes.get(phone))) throw new Fail("验证码错误");
			if (pwd.isEmpty()) throw new Fail("请输入密码");
			if (!pwd.equals(p.get("cpwd"))) throw new Fail("两次密码不一致");
			JsonObject m = members.get(phone);
			codes.remove(phone);
			if (file.equals("forget.php")) {
				if (m == null) throw new Fail("该手机号未注册");
				m.addProperty("pwd", pwd);
				return ok("密码已重置");
			}
			if (m != null) throw new Fail("该手机号已注册");
			m = new JsonObject();
			String mid = String.valueOf(++seq);
			m.addProperty("mid", mid);
			m.addProperty("session_key", Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong()));
			m.addProperty("phone", phone);
			m.addProperty("pwd", pwd);
			members.put(phone, m);
			byMid.put(mid, m);
			List<JsonObject> cs = list(coupons, mid);
			for (JsonElement e : data.getAsJsonArray("coupons")) {
				JsonObject c = e.getAsJsonObject(), n = new JsonObject();
				n.addProperty("coupon_id", String.valueOf(++seq));
				n.addProperty("coupon_name", str(c, "coupon_name"));
				n.addProperty("red_sum", str(c, "red_sum"));
				n.addProperty("limit_sum", str(c, "limit_sum"));
				n.addProperty("status", "1");
				n.addProperty("expire_time", time(System.currentTimeMillis() + c.get("days").getAsLong() * 86400000L));
				cs.add(n);
			}
			return ok(pick(m, "mid", "session_key"));
		}
		case "member.php":
			if (a.equals("login")) {
				JsonObject m = members.get(p.getOrDefault("phone", ""));
				if (m == null || !str(m, "pwd").equals(p.get("pwd"))) throw new Fail("账号或密码错误");
				return ok(pick(m, "mid", "session_key"));
			} else if (a.equals("community_list")) {
				JsonArray list = new JsonArray();
				for (JsonObject c : comms.values()) {
					JsonObject o = pick(c, "id", "name", "address", "distance", "business_hours", "merchant_id", "send_fee", "send_start", "is_payment", "is_cash", "is_favour");
					o.addProperty("img_logo", IMG + "c" + str(c, "id") + ".png");
					list.add(o);
				}
				return ok(listOf(list));
			} else if (a.equals("version")) {
				return ok(data.getAsJsonObject("version"));
			}
			JsonObject m = me(p);
			if (a.equals("alter_pwd")) {
				if (!str(m, "pwd").equals(p.get("old_pwd"))) throw new Fail("原密码错误");
				String pwd = p.getOrDefault("pwd", "");
				if (pwd.isEmpty()) throw new Fail("请输入新密码");
				if (!pwd.equals(p.get("cpwd"))) throw new Fail("两次密码不一致");
				m.addProperty("pwd", pwd);
				return ok("修改成功");
			} else if (a.equals("feedback")) {
				String content = p.getOrDefault("content", "").trim();
				if (content.isEmpty()) throw new Fail("请填写反馈内容");
				out.println("FEEDBACK " + str(m, "mid") + " " + content.replaceAll("\\s+", " "));
				return ok("反馈成功");
			} else if (a.equals("mch_zhekou")) {
				for (JsonObject c : comms.values())
					if (str(c, "merchant_id").equals(p.get("mch_id"))) {
						JsonObject r = pick(c, "to_price", "favour_price");
						r.addProperty("state", "1");
						return r;
					}
				throw new Fail("商家不存在");
			}
			break;
		case "address.php": {
			List<JsonObject> list = list(addresses, str(me(p), "mid"));
			if (a.equals("get") || a.equals("list")) {
				for (JsonObject o : list)
					if (a.equals("list") || str(o, "is_default").equals("1")) {
						JsonObject r = new JsonObject();
						if (a.equals("list")) r.add("list", gson.toJsonTree(list));
						else r.add("address", o);
						return ok(r);
					}
				throw new Fail("暂无地址");
			} else if (a.equals("add") || a.equals("edit")) {
				JsonObject o = a.equals("add") ? new JsonObject() : address(list, p);
				for (String k : new String[] { "name", "phone", "addr" })
					if (p.getOrDefault(k, "").trim().isEmpty()) throw new Fail("请填写完整的地址信息");
				JsonObject c = comms.get(p.getOrDefault("community_id", ""));
				if (c == null) throw new Fail("请选择小区");
				if (a.equals("add")) o.addProperty("id", String.valueOf(++seq));
				for (String k : new String[] { "name", "phone", "province", "city", "county", "addr", "postcode", "community_id" })
					o.addProperty(k, p.getOrDefault(k, ""));
				o.addProperty("community", str(c, "name"));
				if (a.equals("edit")) return ok("修改成功");
				o.addProperty("is_default", list.isEmpty() ? "1" : "0");
				list.add(o);
				return ok("添加成功");
			} else if (a.equals("delete")) {
				list.remove(address(list, p));
				if (!list.isEmpty() && list.stream().noneMatch(o -> str(o, "is_default").equals("1"))) list.get(0).addProperty("is_default", "1");
				return ok("删除成功");
			} else if (a.equals("default")) {
				JsonObject d = address(list, p);
				for (JsonObject o : list) o.addProperty("is_default", o == d ? "1" : "0");
				return ok("设置成功");
			}
			break;
		}
		case "order.php": {
			String mid = str(me(p), "mid");
			Map<String, JsonObject> mine = orders.computeIfAbsent(mid, k -> new LinkedHashMap<>());
			if (a.equals("detail")) {
				JsonObject o = mine.get(p.getOrDefault("id", ""));
				if (o == null) throw new Fail("订单不存在");
				return ok(o);
			} else if (a.equals("submit")) {
				String pay = p.getOrDefault("pay_types", "");
				if (!pay.equals("1") && !pay.equals("2")) throw new Fail("请选择支付方式");
				JsonObject ad = null;
				for (JsonObject o : list(addresses, mid)) if (str(o, "id").equals(p.get("addr_id"))) ad = o;
				if (ad == null) throw new Fail("请选择收货地址");
				String[] ids = p.getOrDefault("products", "").split(","), nums = p.getOrDefault("nums", "").split(",");
				if (ids[0].isEmpty() || ids.length != nums.length) throw new Fail("请选择购买的商品");
				BigDecimal goods = BigDecimal.ZERO;
				JsonArray items = new JsonArray();
				for (int i = 0; i < ids.length; i++) {
					JsonObject pr = products.get(ids[i]);
					if (pr == null) throw new Fail("商品不存在");
					int n = Integer.parseInt(nums[i]);
					if (n < 1 || n > Integer.parseInt(str(pr, "repertory"))) throw new Fail(str(pr, "name") + "库存不足");
					goods = goods.add(new BigDecimal(str(pr, "price")).multiply(BigDecimal.valueOf(n)));
					JsonObject it = pick(pr, "name", "price");
					it.addProperty("product_id", ids[i]);
					it.addProperty("img", IMG + ids[i] + ".png");
					it.addProperty("num", String.valueOf(n));
					items.add(it);
				}
				BigDecimal amount = goods.subtract(new BigDecimal(p.getOrDefault("discount_money", "0")));
				JsonObject coupon = null;
				if (!p.getOrDefault("ticket_id", "").isEmpty()) {
					for (JsonObject c : unused(mid)) if (str(c, "coupon_id").equals(p.get("ticket_id"))) coupon = c;
					if (coupon == null) throw new Fail("优惠券不可用");
					if (amount.compareTo(new BigDecimal(str(coupon, "limit_sum"))) < 0) throw new Fail("未达到优惠券的使用金额");
					amount = amount.subtract(new BigDecimal(str(coupon, "red_sum")));
				}
				amount = amount.add(new BigDecimal(p.getOrDefault("send_fee", "0"))).max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
				if (coupon != null) list(coupons, mid).remove(coupon);
				String id = String.valueOf(++seq);
				JsonObject o = new JsonObject();
				o.addProperty("order_id", id);
				o.addProperty("order_sn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
				o.addProperty("status", pay.equals("1") ? "待付款" : "货到付款");
				o.addProperty("amount", amount.toPlainString());
				o.addProperty("name", str(ad, "name"));
				o.addProperty("phone", str(ad, "phone"));
				o.addProperty("address", str(ad, "province") + str(ad, "city") + str(ad, "county") + str(ad, "community") + str(ad, "addr"));
				o.addProperty("time", p.getOrDefault("time", ""));
				o.addProperty("remark", p.getOrDefault("remark", ""));
				o.add("products", items);
				mine.put(id, o);
				JsonObject r = new JsonObject();
				r.addProperty("pay_type", pay);
				r.addProperty("order_id", id);
				return ok(r);
			}
			break;
		}
		case "coupon.php": {
			List<JsonObject> list = unused(str(me(p), "mid"));
			if (list.isEmpty()) throw new Fail("暂无优惠券");
			return ok(listOf(gson.toJsonTree(list).getAsJsonArray()));
		}
		case "comment.php": {
			List<JsonObject> list = list(comments, p.getOrDefault("product_id", ""));
			if (a.equals("comment_list")) return list.isEmpty() ? ok("不存在") : ok(list);
			if (a.equals("submit_comment")) {
				JsonObject me = me(p);
				if (!products.containsKey(p.getOrDefault("product_id", ""))) throw new Fail("商品不存在");
				String content = p.getOrDefault("content", "").trim();
				if (content.isEmpty()) throw new Fail("请填写评价内容");
				int star = Integer.parseInt(p.getOrDefault("star", "5"));
				if (star < 1 || star > 5) throw new Fail("评分错误");
				JsonObject c = new JsonObject();
				c.addProperty("nickname", str(me, "phone").replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
				c.addProperty("avatar", IMG + "m" + str(me, "mid") + ".png");
				c.addProperty("post_time", time(System.currentTimeMillis()));
				c.addProperty("content", content);
				c.addProperty("star", String.valueOf(star));
				list.add(0, c);
				return ok("评论成功");
			}
			break;
		}
		default:
			return null;
		}
		throw new Fail("未知操作");
	}

	static JsonObject me(Map<String, String> p) {
		JsonObject m = byMid.get(p.getOrDefault("mid", ""));
		if (m == null || !str(m, "session_key").equals(p.get("session_key"))) throw new Fail("请先登录");
		return m;
	}

	static JsonObject address(List<JsonObject> list, Map<String, String> p) {
		for (JsonObject o : list) if (str(o, "id").equals(p.get("addr_id"))) return o;
		throw new Fail("地址不存在");
	}

	static List<JsonObject> unused(String mid) {
		String now = time(System.currentTimeMillis());
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject c : list(coupons, mid)) if (str(c, "expire_time").compareTo(now) > 0) r.add(c);
		return r;
	}

	static JsonObject product(JsonObject o) {
		JsonObject r = pick(o, "id", "name", "price", "market_price", "standard", "info", "repertory", "is_discount", "purchase_limit", "expiration_date");
		String img = IMG + str(o, "id") + ".png";
		r.addProperty("img", img);
		JsonObject s = new JsonObject();
		s.addProperty("share_url", "http://shop.example/share/" + str(o, "id") + ".html");
		s.addProperty("share_title", str(o, "name"));
		s.addProperty("share_intro", str(o, "share_intro"));
		s.addProperty("share_img", img);
		r.add("share", s);
		return r;
	}

	// Solid-colour picture of a product (<id>), a community (c<id>) or a member (m<mid>).
	static void image(HttpExchange ex, String name) throws IOException {
		if (!products.containsKey(name) && !(name.startsWith("c") && comms.containsKey(name.substring(1)))
				&& !(name.startsWith("m") && byMid.containsKey(name.substring(1)))) {
			send(ex, 404, "text/plain; charset=utf-8", "not found");
			return;
		}
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color((name.hashCode() * 0x9E3779B1) & 0xFFFFFF));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, b.size());
		ex.getResponseBody().write(b.toByteArray());
		ex.close();
	}

	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String s : ((q == null ? "" : q) + "&" + body).split("&")) {
			int i = s.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(s.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(s.substring(i + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	static JsonObject ok(Object d) {
		JsonObject r = new JsonObject();
		r.addProperty("state", "1");
		r.add("return_data", d instanceof JsonElement ? (JsonElement) d : gson.toJsonTree(d));
		return r;
	}

	static JsonObject fail(String m) {
		JsonObject r = new JsonObject();
		r.addProperty("state", "0");
		r.addProperty("return_data", m);
		return r;
	}

	static JsonObject listOf(JsonArray a) {
		JsonObject r = new JsonObject();
		r.add("list", a);
		return r;
	}

	static JsonObject pick(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) r.add(k, o.get(k));
		return r;
	}

	static <T> List<T> list(Map<String, List<T>> m, String k) {
		return m.computeIfAbsent(k, x -> new ArrayList<>());
	}

	static String str(JsonObject o, String k) {
		return o.has(k) ? o.get(k).getAsString() : "";
	}

	static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}
}
