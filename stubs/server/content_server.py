# Stand-in for the content server the app signs in to (sign-in, plans, content, search, prepaid
# cards, media/image/download files), written from the app's calls. Usage: content_server.py <port>
import base64, calendar, datetime, hashlib, json, os, re, secrets, struct, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8"))
COMPANY = DATA["company"]["id"]
PLANS = {p["id"]: p for p in DATA["plans"]}
CONTENTS = {c["id"]: c for c in DATA["contents"]}
HOST = None  # "127.0.0.1:<port>", put in place of {host}; {base} is http://HOST

users = {}     # username -> {"password": str or None (None: any old password, after a key check), "plans": [...]}
tokens = {}    # bearer token -> username
cards = {}     # card number -> {"plan": plan id, "used": bool}
lock = threading.Lock()


def now_ms():
    return int(time.time() * 1000)


def md5hex(s):
    return hashlib.md5(s.encode()).hexdigest()


def key_user(key, client):
    """Username for a device key base64url(MAC ":" md5hex(client ":" md5hex(MAC ":" client))), None if bad."""
    try:
        mac, h = base64.urlsafe_b64decode(key + "=" * (-len(key) % 4)).decode().rsplit(":", 1)
    except Exception:
        return None
    return "tv-" + mac.lower() if mac and h == md5hex(client + ":" + md5hex(mac + ":" + client)) else None


def add_period(ms, rule):
    """ms plus a "years:months:days" period in local time, added like java.util.Calendar."""
    y, m, d = (int(x) for x in rule.split(":"))
    t = datetime.datetime.fromtimestamp(ms / 1000)
    for months in (12 * y, m):
        mo = t.month - 1 + months
        yy, mo = t.year + mo // 12, mo % 12 + 1
        t = t.replace(year=yy, month=mo, day=min(t.day, calendar.monthrange(yy, mo)[1]))
    return int((t + datetime.timedelta(days=d)).timestamp() * 1000)


def user_plans(user):
    """The user's plans; a scheduled plan whose start has come is applied here."""
    for p in users[user]["plans"]:
        if p["scheduledApplyTime"] and p["scheduledApplyTime"] <= now_ms():
            p["appliedTime"], p["scheduledApplyTime"] = p["scheduledApplyTime"], 0
    return users[user]["plans"]


def is_valid(p):
    """Paid and not over: applied and running, or scheduled to follow another plan."""
    return (p["appliedTime"] or p["scheduledApplyTime"]) > 0 and now_ms() < p["expireTime"]


def user_packages(user):
    return {pk for p in user_plans(user) if is_valid(p) for pk in PLANS[p["id"]]["packages"]}


def plan_json(p):
    cp, valid = PLANS[p["id"]], is_valid(p)
    status = "scheduled" if p["scheduledApplyTime"] else "active" if valid else "expired"
    o = {k: p[k] for k in ("id", "appliedTime", "createdTime", "expireTime", "scheduledApplyTime", "prepaidCard")}
    o.update(status=status, valid=valid, company={"id": COMPANY}, spec={"type": "period", "rule": cp["rule"]},
             productGroup=cp["productGroup"])
    return o


def company_plan_json(cp):
    packages = [{"id": pk, "name": DATA["packages"][pk]["name"], "description": DATA["packages"][pk]["description"]}
                for pk in cp["packages"]]
    return {"id": cp["id"], "name": cp["name"], "description": cp["description"], "company": {"id": COMPANY},
            "contentPackage": packages, "price": cp["price"]}


def epg_text(titles, day):
    """Hourly programmes of today (+day) in local time: "yyyy/MM/dd HH:mm,yyyy/MM/dd HH:mm-Title" lines."""
    start = datetime.datetime.combine(datetime.date.today() + datetime.timedelta(days=day), datetime.time())
    f = lambda h: (start + datetime.timedelta(hours=h)).strftime("%Y/%m/%d %H:%M")
    return "\r\n".join("%s,%s-%s" % (f(h), f(h + 1), titles[h % len(titles)]) for h in range(24))


def content_json(c):
    o = {"id": c["id"], "name": c["name"], "type": c["type"], "image": c.get("image", ""),
         "description": epg_text(c["epg"], c.get("epg_day", 0)) if "epg" in c else c.get("description", ""),
         "package": {"id": c["package"], "name": DATA["packages"][c["package"]]["name"]}}
    if "items" in c:
        o["item"] = o["media"] = [{"id": "%s-%d" % (c["id"], i), "name": n, "type": t, "url": u}
                                  for i, (n, t, u) in enumerate(c["items"])]
    for k, v in c.get("props", {}).items():
        o[k] = {"value": v[0], "extra": v[1]} if isinstance(v, list) else {"value": v, "extra": ""}
    return o


def prop(c, k):
    v = c.get("props", {}).get(k)
    return v[0] if isinstance(v, list) else v


def png(name, size=32):
    """A small solid PNG, its colour taken from the name."""
    rgb = hashlib.md5(name.encode()).digest()[:3]
    raw = (b"\0" + rgb * size) * size
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def playlist(name):
    segs = "".join("#EXTINF:10.0,\n%s-%d.ts\n" % (name, i) for i in range(3))
    return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n%s#EXT-X-ENDLIST\n" % segs


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def answer(self, code, body, ctype="application/json; charset=utf-8", headers=()):
        if not isinstance(body, bytes):
            if not isinstance(body, str):
                body = json.dumps(body, ensure_ascii=False)
            body = body.replace("{base}", "http://" + HOST).replace("{host}", HOST).encode()
        self.send_response(code)
        for k, v in headers:
            self.send_header(k, v)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def stream(self, total, ctype, rate=0):
        """Sends total zero bytes in chunks, with Content-Length; at most rate bytes/s when given."""
        self.send_response(200)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(total))
        self.end_headers()
        chunk = bytes(65536)
        while total > 0:
            if rate:
                time.sleep(min(total, len(chunk)) / rate)
            self.wfile.write(chunk[:min(total, len(chunk))])
            total -= len(chunk)

    def client_ok(self):
        """The client id/secret from Basic auth; None answers nothing, the caller sends 401."""
        auth = self.headers.get("Authorization", "")
        try:
            cid, secret = base64.b64decode(auth[6:]).decode().split(":", 1)
        except Exception:
            return None
        return cid if auth.startswith("Basic ") and DATA["clients"].get(cid) == secret else None

    def bearer_user(self):
        auth = self.headers.get("Authorization", "")
        return tokens.get(auth[7:]) if auth.startswith("Bearer ") else None

    def route(self, method):
        url = urlparse(self.path)
        path, q = url.path, parse_qs(url.query, keep_blank_values=True)
        n = int(self.headers.get("Content-Length") or 0)
        form = parse_qs(self.rfile.read(n).decode() if n else "", keep_blank_values=True)
        f = lambda k: form.get(k, [""])[0]
        m = lambda pattern: re.fullmatch(pattern, path)

        # files: playlists, segments, images, speed test, downloads, update check
        if method == "GET" and (g := m(r"/hls/([\w-]+)\.m3u8")):
            return self.answer(200, playlist(g.group(1)), "application/vnd.apple.mpegurl")
        if method == "GET" and m(r"/hls/[\w-]+-\d+\.ts"):
            return self.answer(200, (b"\x47\x1f\xff\x10" + b"\xff" * 184) * 100, "video/mp2t")  # TS null packets
        if method == "GET" and (g := m(r"/img/([\w-]+)\.png")):
            return self.answer(200, png(g.group(1)), "image/png")
        if method == "GET" and path == "/test_040m.zip":  # tests may ask for a smaller, slower file
            return self.stream(int(q.get("size", [40 * 1024 * 1024])[0]), "application/zip", float(q.get("rate", [0])[0]))
        if method == "GET" and m(r"/download/[\w.]+/\d+\.apk"):
            return self.stream(300 * 1024, "application/vnd.android.package-archive")
        if path == "/software/api/check":
            return self.answer(200, DATA["update"])
        if method == "POST" and path == "/test/prepaidcard":
            plan = f("plan") or DATA["plans"][0]["id"]
            if plan not in PLANS:
                return self.answer(400, {"error": "unknown plan"})
            number = "".join(secrets.choice("0123456789") for _ in range(16))
            cards[number] = {"plan": plan, "used": False}
            return self.answer(200, {"number": number})
        if method == "POST" and path == "/test/reset":  # tests: every device back to no plan
            with lock:
                for u in users.values():
                    u["plans"] = []
            return self.answer(200, {})

        # sign-in: client id/secret as Basic auth
        if method == "POST" and path in ("/user/username", "/user/password", "/user/oauth2/token"):
            client = self.client_ok()
            if client is None:
                challenge = [("WWW-Authenticate", 'Basic realm="feddms"')]
                return self.answer(401, {"error": "invalid_client"}, headers=challenge)
            with lock:
                if path == "/user/username":
                    user = key_user(f("key"), client)
                    if user is None:
                        return self.answer(400, {"error": "invalid key"})
                    # the same key gets the same username; the device proved itself, so its next
                    # password change may give any old password (a wiped app store sends "")
                    users.setdefault(user, {"plans": []})["password"] = None
                    return self.answer(200, {"username": user})
                u = users.get(f("username"))
                if path == "/user/password":
                    if u is None or u["password"] not in (None, f("password")):
                        return self.answer(403, {"error": "wrong username or password"})
                    u["password"] = f("new_password")
                    return self.answer(200, {"username": f("username")})
                if f("grant_type") != "password":
                    return self.answer(400, {"error": "unsupported_grant_type"})
                if u is None or u["password"] != f("password"):
                    return self.answer(400, {"error": "invalid_grant"})
                token = secrets.token_hex(16)
                tokens[token] = f("username")
                return self.answer(200, {"access_token": token, "expires_in": 3600, "scope": "user"})

        # content calls: Bearer token
        if path == "/user/plan" or path == "/user/prepaidcard" or path.startswith("/api/"):
            user = self.bearer_user()
            if user is None:
                return self.answer(401, {"error": "invalid_token"}, headers=[("WWW-Authenticate", "Bearer")])
            with lock:
                return self.content_call(method, path, q, f, m, user)
        self.answer(404, {"error": "not found"})

    def content_call(self, method, path, q, f, m, user):
        if method == "GET" and path == "/user/plan":
            plans = [plan_json(p) for p in user_plans(user)]
            if q.get("valid", [""])[0] == "true":
                plans = [p for p in plans if p["valid"]]
            return self.answer(200, {"data": plans})
        if method == "POST" and path == "/user/prepaidcard":
            card = cards.get(f("number"))
            if key_user(self.headers.get("client-key", ""), self.headers.get("client", "")) != user:
                return self.answer(400, {"error": "invalid client or client-key"})
            if card is None or card["used"]:
                return self.answer(400, {"error": "invalid or used card"})
            card["used"] = True
            now = now_ms()
            # a plan bought while another runs is scheduled to start when the last one ends
            start = max([now] + [p["expireTime"] for p in user_plans(user)])
            p = {"id": card["plan"], "createdTime": now, "prepaidCard": f("number"),
                 "appliedTime": now if start == now else 0, "scheduledApplyTime": start if start > now else 0,
                 "expireTime": add_period(start, PLANS[card["plan"]]["rule"])}
            users[user]["plans"].append(p)
            return self.answer(200, {"number": f("number"), "plan": plan_json(p)})
        if method == "GET" and (g := m(r"/api/content/([^/]+)")):
            c = CONTENTS.get(g.group(1))
            if c is None:
                return self.answer(404, {"error": "content not found"})
            if c["package"] not in user_packages(user):
                return self.answer(403, {"error": "content not in your plans"})
            return self.answer(200, content_json(c))
        if method == "GET" and (g := m(r"/api/([^/]+)/plan/([^/]+)")):
            company, pid = g.groups()
            if company != COMPANY or pid not in PLANS:
                return self.answer(404, {"error": "plan not found"})
            return self.answer(200, {"data": [company_plan_json(PLANS[pid])]})
        if method == "GET" and (g := m(r"/api/([^/]+)/content")):
            # only contents of the user's valid packages are ever listed
            pkgs = user_packages(user)
            res = [c for c in DATA["contents"] if g.group(1) == COMPANY and c["package"] in pkgs]
            for k, vals in q.items():
                for v in vals:
                    if k == "type":
                        res = [c for c in res if c["type"] == v]
                    elif k == "name":
                        res = [c for c in res if v in c["name"]]
                    elif k not in ("package", "offset", "length"):
                        res = [c for c in res if prop(c, k) == v]
            if "package" in q:
                res = [c for c in res if c["package"] in q["package"]]
            offset = int(q.get("offset", ["0"])[0])
            length = int(q["length"][0]) if "length" in q else len(res)
            return self.answer(200, {"data": [content_json(c) for c in res[offset:offset + length]], "total": len(res)})
        self.answer(404, {"error": "not found"})


class Server(ThreadingHTTPServer):
    def handle_error(self, request, client_address):
        if not isinstance(sys.exc_info()[1], ConnectionError):  # clients closing kept-alive or cut downloads
            super().handle_error(request, client_address)


if __name__ == "__main__":
    server = Server(("127.0.0.1", int(sys.argv[1])), Handler)
    HOST = "127.0.0.1:%d" % server.server_address[1]
    print("READY %d" % server.server_address[1], flush=True)
    server.serve_forever()
