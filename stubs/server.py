#!/usr/bin/env python3
"""Stand-in for the wallpaper server, which can't be had here: the calls that Wallpaper and User make, small.
Run: python3 stubs/server.py [port] (8080 by default). Data from stubs/wallpapers.json, stubs/users.json and
stubs/uploads/; what changes is kept in memory only."""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "wallpapers.json")) as f:
    wallpapers = json.load(f)
with open(os.path.join(HERE, "users.json")) as f:
    users = json.load(f)
COUNTERS = {"viewed": "viewed", "shared": "shared", "favorite": "favorited", "downloaded": "downloaded", "used": "used"}


def find(items, **match):
    return next((item for item in items if all(item.get(k) == v for k, v in match.items())), None)


def authenticated(query):
    """The user that the query's Facebook token, or else its email and password, name."""
    if "usertoken" in query:
        return find(users, usertoken=query["usertoken"])
    if "email" in query and "password" in query:
        return find(users, email=query["email"], password=query["password"])
    return None


def failure(error):
    return {"success": False, "error": error}


class Handler(BaseHTTPRequestHandler):
    def answer(self, body, status=200, kind="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def request_parts(self):
        url = urlparse(self.path)
        return url.path.strip("/").split("/"), {k: v[0] for k, v in parse_qs(url.query).items()}

    def do_GET(self):
        path, query = self.request_parts()
        user = authenticated(query)
        if path[0] == "uploads" and len(path) == 2:
            name = path[1]
            for prefix in ("thumb_", "prev_"):
                if name.startswith(prefix) and not os.path.exists(os.path.join(HERE, "uploads", name)):
                    name = name[len(prefix):]
            file = os.path.join(HERE, "uploads", os.path.basename(name))
            if not os.path.isfile(file):
                return self.answer(failure("No such file"), 404)
            with open(file, "rb") as f:
                return self.answer(f.read(), kind="image/jpeg")
        if path[:2] == ["api", "wallpapers"]:
            page, amount = int(path[-2]), int(path[-1])
            items = wallpapers
            if path[2:4] == ["top", "viewed"]:
                items = sorted(items, key=lambda w: -w["viewed"])
            if "id" in query:
                ids = json.loads(query["id"])
                items = [w for w in items if w["id"] in ids]
            return self.answer(items[page * amount:(page + 1) * amount])
        if path[:2] == ["api", "wallpaper"] and len(path) == 3:
            wallpaper = find(wallpapers, id=int(path[2]))
            return self.answer(wallpaper) if wallpaper else self.answer(failure("No such wallpaper"), 404)
        if path == ["api", "login"]:
            if user is None:
                return self.answer(failure("Wrong email or password"))
            return self.answer({"success": True, "email": user["email"], "id": user["id"]})
        if path == ["api", "register"]:
            if find(users, email=query.get("email")):
                return self.answer(failure("This email is already registered"))
            new = {"id": max(u["id"] for u in users) + 1, "username": query.get("username", ""),
                   "email": query.get("email", ""), "password": query.get("password", ""), "fbuserid": ""}
            users.append(new)
            return self.answer({"success": True, "id": new["id"]})
        if path[:2] == ["api", "user"] and len(path) == 3:
            found = user if path[2] == "email" else find(users, id=int(path[2]))
            if found is None:
                return self.answer(failure("No such user"), 404)
            return self.answer({k: found[k] for k in ("id", "username", "email", "fbuserid")})
        if path == ["setuser"]:
            if user is None:
                return self.answer(failure("Wrong email or password"))
            if "newpassword" in query and query["newpassword"] != query.get("confirmpassword"):
                return self.answer(failure("The passwords do not match"))
            if "username" in query:
                user["username"] = query["username"]
            if "newpassword" in query:
                user["password"] = query["newpassword"]
            return self.answer({"success": True})
        self.answer(failure("Not found"), 404)

    def do_POST(self):
        path, _ = self.request_parts()
        wallpaper = len(path) == 4 and path[:2] == ["api", "wallpaper"] and find(wallpapers, id=int(path[3]))
        if not wallpaper or path[2] not in COUNTERS:
            return self.answer(failure("Not found"), 404)
        field = COUNTERS[path[2]]
        wallpaper[field] = wallpaper.get(field, 0) + 1
        self.answer({"success": True})

    def do_DELETE(self):
        path, query = self.request_parts()
        user = authenticated(query)
        wallpaper = len(path) == 3 and path[:2] == ["api", "wallpaper"] and find(wallpapers, id=int(path[2]))
        if not wallpaper:
            return self.answer(failure("No such wallpaper"), 404)
        if user is None or user["id"] != wallpaper["author_id"]:
            return self.answer(failure("Only its author can delete a wallpaper"), 403)
        wallpapers.remove(wallpaper)
        self.answer({"success": True})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    server = ThreadingHTTPServer(("localhost", port), Handler)
    print("serving on port %d" % port, flush=True)
    server.serve_forever()
