#!/usr/bin/env python3
"""Stand-in for the app's backend at api.service.example, for running the app on this machine.

Serves the endpoints that the app calls (the paths in ApiClient, arg1 a JSON string), the images
that it shows and the channel streams, from data.json beside this file. Tokens, sessions and the
session logs live in memory. The app reaches it through the JVM's http.proxyHost/http.proxyPort,
so plain requests arrive with the absolute URL as their path, and through https.proxyHost/
https.proxyPort, so the API's HTTPS requests arrive as a CONNECT tunnel. At start it makes a
certificate for the app's host with openssl, and a trust store holding it for the JVM (keytool),
in TLS_DIR.

    python3 stubs/server.py [port]      (default 8080, on 127.0.0.1)
"""
import io
import json
import math
import os
import ssl
import struct
import subprocess
import sys
import tempfile
import uuid
import wave
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HOST = "http://api.service.example"
TLS_DIR = os.path.join(tempfile.gettempdir(), "api-stand-in")
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
USERS = {u["username"]: u for u in DATA["users"]}
TOKENS = {}    # access token -> username
SESSIONS = {}  # sessUid -> {"user": username, "log": closed session log or None}


def region(es):
    return DATA["categories"]["ES" if es else "other"]


def do_login(args):
    user = USERS.get(args.get("userId"))
    if user is None or user["password"] != args.get("password"):
        return {"retval": "0", "errorMsg": "Usuario o contraseña incorrectos;Revise sus datos"}
    token = uuid.uuid4().hex
    TOKENS[token] = user["username"]
    return {"retval": "1", "accessToken": token, "country": user["country"]}


def refusal(message):
    # The app reads opStatus only where the channel list is there.
    return {"opStatus": "0", "errorMsg": message, "sessUid": "0", "channels": []}


def get_chans(args, es, subscribed):
    cat = args.get("catCode")
    if cat not in [c["catId"] for c in region(es)]:
        return refusal("Categoría desconocida")
    sess_uid = "0"
    if subscribed:
        username = TOKENS.get(args.get("accToken"))
        if username is None:
            return refusal("Sesión no válida;Inicie sesión de nuevo")
        sess_uid = uuid.uuid4().hex
        SESSIONS[sess_uid] = {"user": username, "log": None}
    chans = [{"chanId": c["chanId"], "chanName": c["chanName"], "linkst": "1", "chanUid": c["chanId"],
              "chanUrl": f"{HOST}/apps/streams/{c['chanId']}.wav" if subscribed else ""}
             for c in DATA["channels"].get(cat, [])]
    return {"opStatus": "1", "errorMsg": "", "sessUid": sess_uid, "channels": chans}


def close_session(args):
    session = SESSIONS.get(args.get("sessUid"))
    if session is None or TOKENS.get(args.get("accToken")) != session["user"]:
        return {"retval": "0", "errorMsg": "Sesión desconocida"}
    session["log"] = args.get("closeSess", "")
    print(f"session {args['sessUid']} of {session['user']} closed: {session['log']}", flush=True)
    return {"retval": "1"}


def get_userinf(args):
    username = TOKENS.get(args.get("accToken"))
    if username is None:
        return None
    return dict(USERS[username]["client"], username=username)


def png(name):
    """A 64x64 solid square, its colour taken from the image's name."""
    rgb = zlib.crc32(name.encode()).to_bytes(4, "big")[1:]
    rows = (b"\0" + rgb * 64) * 64
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 64, 64, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def wav(chan_id):
    """Two seconds of a tone whose pitch is taken from the channel id: a progressive stream."""
    rate, pitch = 8000, 200 + zlib.crc32(chan_id.encode()) % 600
    out = io.BytesIO()
    with wave.open(out, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        w.writeframes(b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * pitch * i / rate)))
                               for i in range(2 * rate)))
    return out.getvalue()


API = {
    "doLogin": do_login,
    "getCatsEs": lambda args: {"data": region(True)},
    "getCatsNoes": lambda args: {"data": region(False)},
    "getChansOnEs": lambda args: get_chans(args, True, True),
    "getChansOnNoEs": lambda args: get_chans(args, False, True),
    "getChansOffEs": lambda args: get_chans(args, True, False),
    "getChansOffNoEs": lambda args: get_chans(args, False, False),
    "closeSession": close_session,
    "getUserinf": get_userinf,
}


def tls_context():
    os.makedirs(TLS_DIR, exist_ok=True)
    cert, key, store = (os.path.join(TLS_DIR, name) for name in ("cert.pem", "key.pem", "trust.p12"))
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30",
                    "-subj", "/CN=api.service.example", "-addext", "subjectAltName=DNS:api.service.example",
                    "-keyout", key, "-out", cert], check=True, capture_output=True)
    if os.path.exists(store):
        os.remove(store)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "api", "-file", cert, "-keystore", store,
                    "-storetype", "PKCS12", "-storepass", "stand-in"], check=True, capture_output=True)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    return context


class Handler(BaseHTTPRequestHandler):
    def do_CONNECT(self):
        self.send_response(200)
        self.end_headers()
        self.connection = self.server.tls.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = self.connection.makefile("wb")
        self.close_connection = False

    def do_GET(self):
        url = urlsplit(self.path)
        folder, _, name = url.path.rpartition("/")
        stem, _, ext = name.rpartition(".")
        if folder == "/apps/andrph" and ext == "php" and stem in API:
            try:
                args = json.loads(parse_qs(url.query).get("arg1", ["{}"])[0])
            except ValueError:
                return self.reply(400, "text/plain", b"arg1 is no JSON")
            answer = API[stem](args)
            if answer is None:
                return self.reply(403, "text/plain", b"")
            return self.reply(200, "application/json", json.dumps(answer).encode())
        if folder == "/apps/Images" and ext == "png":
            return self.reply(200, "image/png", png(stem))
        if folder == "/apps/streams" and ext == "wav":
            return self.reply(200, "audio/wav", wav(stem))
        self.reply(404, "text/plain", b"not found")

    def reply(self, status, kind, body):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.tls = tls_context()
    print(f"backend stand-in on 127.0.0.1:{port}; trust store {TLS_DIR}/trust.p12, password stand-in", flush=True)
    server.serve_forever()
