#!/usr/bin/env python3
"""Stand-in for the web services the app calls, for runs and tests. Not part of the app.

The app's HTTP clients reach this server when the system property welsaza.apiHost names it
(network/ApiHostInterceptor.kt): each request keeps the service's own path and query and carries
the service's host in the X-Original-Host header. Replies are computed from the data files in
stubs/data/ and from each request (searches filter the data, details look it up, tokens are
issued and checked, Trakt scrobbles change the account's history and playback).

    python3 stubs/server.py --port 8089

With --port 0 a free port is chosen. --trakt-code-expiry SECONDS shortens the life of Trakt device codes. Once the server is ready it prints one line,
"listening on http://127.0.0.1:<port>". Python 3 standard library only.
"""
import argparse
import json
import os
import re
import secrets
import struct
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")


def load(name):
    with open(os.path.join(DATA_DIR, name), encoding="utf-8") as f:
        return json.load(f)


class Image(bytes):
    """A handler's reply that is a PNG file rather than JSON."""


class Reply(Exception):
    """Ends a handler with this status and JSON body."""

    def __init__(self, status, body):
        super().__init__(status)
        self.status = status
        self.body = body


ROUTES = []  # (host, method, path regex, handler)


class Request:
    """Given to a handler that takes a third argument: the request's headers and body."""

    def __init__(self, headers, body):
        self.headers = headers
        self.body = body

    def json(self):
        try:
            return json.loads(self.body or b"{}")
        except ValueError:
            raise Reply(400, {"error": "the body is not JSON"})

    def form(self):
        return {k: v[-1] for k, v in parse_qs(self.body.decode("utf-8"), keep_blank_values=True).items()}


def route(host, method, pattern):
    def register(handler):
        ROUTES.append((host, method, re.compile(pattern + r"\Z"), handler))
        return handler
    return register


# ── TMDB (api.themoviedb.org/3) ──────────────────────────────────────────────
TMDB = "api.themoviedb.org"
TMDB_NOT_FOUND = {"success": False, "status_code": 34,
                  "status_message": "The resource you requested could not be found."}
MOVIE_BRIEF_FIELDS = ("id", "title", "original_title", "overview", "release_date",
                      "poster_path", "backdrop_path", "vote_average", "vote_count")
MOVIE_APPENDABLE = ("release_dates", "credits", "images")
SHOW_BRIEF_FIELDS = ("id", "name", "original_name", "overview", "first_air_date", "poster_path",
                     "backdrop_path", "vote_average")
SHOW_APPENDABLE = ("content_ratings", "images", "credits", "aggregate_credits", "external_ids")


def tmdb_check_key(query):
    if not query.get("api_key"):
        raise Reply(401, {"success": False, "status_code": 7,
                          "status_message": "Invalid API key: You must be granted a valid key."})


def words(text):
    return re.findall(r"\w+", (text or "").lower())


@route(TMDB, "GET", r"/3/search/movie")
def tmdb_search_movie(query, match):
    tmdb_check_key(query)
    wanted = words(query.get("query"))
    year = query.get("year") or query.get("primary_release_year")
    results = []
    for movie in load("tmdb.json")["movies"]:
        title_words = set(words(movie["title"])) | set(words(movie.get("original_title")))
        if not wanted or not all(w in title_words for w in wanted):
            continue
        if year and not (movie.get("release_date") or "").startswith(year):
            continue
        results.append({k: movie[k] for k in MOVIE_BRIEF_FIELDS if k in movie})
    return {"page": 1, "results": results, "total_pages": 1, "total_results": len(results)}


@route(TMDB, "GET", r"/3/movie/(\d+)")
def tmdb_movie_details(query, match):
    tmdb_check_key(query)
    movie_id = int(match.group(1))
    movie = next((m for m in load("tmdb.json")["movies"] if m["id"] == movie_id), None)
    if movie is None:
        raise Reply(404, TMDB_NOT_FOUND)
    appended = set(filter(None, (query.get("append_to_response") or "").split(",")))
    return {k: v for k, v in movie.items() if k not in MOVIE_APPENDABLE or k in appended}


def tmdb_find(kind, item_id):
    item = next((i for i in load("tmdb.json")[kind] if i["id"] == item_id), None)
    if item is None:
        raise Reply(404, TMDB_NOT_FOUND)
    return item


def appended_only(item, appendable, query):
    appended = set(filter(None, (query.get("append_to_response") or "").split(",")))
    return {k: v for k, v in item.items() if k not in appendable or k in appended}


def images_of(item):
    """The item's images, or its poster and backdrop as the only ones when it lists none."""
    images = item.get("images") or {}
    return {
        "id": item["id"],
        "logos": images.get("logos", []),
        "posters": images.get("posters", [{"file_path": item["poster_path"], "iso_639_1": "en"}]
                              if item.get("poster_path") else []),
        "backdrops": images.get("backdrops", [{"file_path": item["backdrop_path"], "iso_639_1": None}]
                                if item.get("backdrop_path") else []),
    }


@route(TMDB, "GET", r"/3/movie/(\d+)/images")
def tmdb_movie_images(query, match):
    tmdb_check_key(query)
    return images_of(tmdb_find("movies", int(match.group(1))))


@route(TMDB, "GET", r"/3/movie/(\d+)/recommendations")
def tmdb_movie_recommendations(query, match):
    """Other movies sharing a genre, most shared genres first."""
    tmdb_check_key(query)
    movie = tmdb_find("movies", int(match.group(1)))
    genres = {g["id"] for g in movie.get("genres", [])}
    scored = []
    for other in load("tmdb.json")["movies"]:
        shared = len(genres & {g["id"] for g in other.get("genres", [])})
        if other["id"] != movie["id"] and shared:
            scored.append((-shared, other["id"], {k: other[k] for k in MOVIE_BRIEF_FIELDS if k in other}))
    results = [brief for _, _, brief in sorted(scored, key=lambda t: t[:2])]
    return {"page": 1, "results": results, "total_pages": 1, "total_results": len(results)}


@route(TMDB, "GET", r"/3/search/tv")
def tmdb_search_tv(query, match):
    tmdb_check_key(query)
    wanted = words(query.get("query"))
    year = query.get("first_air_date_year")
    results = []
    for show in load("tmdb.json")["shows"]:
        name_words = set(words(show["name"])) | set(words(show.get("original_name")))
        if not wanted or not all(w in name_words for w in wanted):
            continue
        if year and not (show.get("first_air_date") or "").startswith(year):
            continue
        results.append({k: show[k] for k in SHOW_BRIEF_FIELDS if k in show})
    return {"page": 1, "results": results, "total_pages": 1, "total_results": len(results)}


@route(TMDB, "GET", r"/3/tv/(\d+)")
def tmdb_tv_details(query, match):
    tmdb_check_key(query)
    show = dict(tmdb_find("shows", int(match.group(1))))
    show["images"] = images_of(show)
    show["seasons"] = [{k: v for k, v in season.items() if k != "episodes"}
                       for season in show.get("seasons", [])]
    return appended_only(show, SHOW_APPENDABLE, query)


@route(TMDB, "GET", r"/3/tv/(\d+)/images")
def tmdb_tv_images(query, match):
    tmdb_check_key(query)
    return images_of(tmdb_find("shows", int(match.group(1))))


@route(TMDB, "GET", r"/3/tv/(\d+)/external_ids")
def tmdb_tv_external_ids(query, match):
    tmdb_check_key(query)
    show = tmdb_find("shows", int(match.group(1)))
    return dict(show.get("external_ids", {}), id=show["id"])


def tmdb_season(show_id, season_number):
    show = tmdb_find("shows", show_id)
    season = next((s for s in show.get("seasons", []) if s["season_number"] == season_number), None)
    if season is None:
        raise Reply(404, TMDB_NOT_FOUND)
    return season


@route(TMDB, "GET", r"/3/tv/(\d+)/season/(\d+)")
def tmdb_tv_season(query, match):
    tmdb_check_key(query)
    return tmdb_season(int(match.group(1)), int(match.group(2)))


@route(TMDB, "GET", r"/3/tv/(\d+)/season/(\d+)/episode/(\d+)")
def tmdb_tv_episode(query, match):
    tmdb_check_key(query)
    season = tmdb_season(int(match.group(1)), int(match.group(2)))
    episode = next((e for e in season.get("episodes", []) if e["episode_number"] == int(match.group(3))), None)
    if episode is None:
        raise Reply(404, TMDB_NOT_FOUND)
    episode = dict(episode, season_number=season["season_number"])
    if "credits" in (query.get("append_to_response") or "").split(","):
        episode["credits"] = {"cast": [], "crew": episode.get("crew", []),
                              "guest_stars": episode.get("guest_stars", [])}
    return episode


@route(TMDB, "GET", r"/3/collection/(\d+)")
def tmdb_collection(query, match):
    """The collection's movies are the data's movies that name it, by release date."""
    tmdb_check_key(query)
    collection = tmdb_find("collections", int(match.group(1)))
    parts = sorted((m for m in load("tmdb.json")["movies"]
                    if (m.get("belongs_to_collection") or {}).get("id") == collection["id"]),
                   key=lambda m: m.get("release_date") or "")
    return dict(collection, parts=[{k: m[k] for k in MOVIE_BRIEF_FIELDS if k in m} for m in parts])


@route(TMDB, "GET", r"/3/person/(\d+)")
def tmdb_person(query, match):
    """combined_credits gathers the person's credits from every movie and show in the data."""
    tmdb_check_key(query)
    person = dict(tmdb_find("people", int(match.group(1))))
    if "combined_credits" in (query.get("append_to_response") or "").split(","):
        data = load("tmdb.json")
        cast, crew = [], []
        for media_type, items in (("movie", data["movies"]), ("tv", data["shows"])):
            for item in items:
                credits = item.get("credits") or {}
                for c in credits.get("cast", []):
                    if c["id"] == person["id"]:
                        cast.append({"id": item["id"], "media_type": media_type,
                                     "character": c.get("character"), "order": c.get("order")})
                for c in credits.get("crew", []):
                    if c["id"] == person["id"]:
                        crew.append({"id": item["id"], "media_type": media_type, "job": c.get("job")})
        person["combined_credits"] = {"cast": cast, "crew": crew}
    return person


# ── TMDB images (image.tmdb.org/t/p/<size>/<file>) ───────────────────────────
TMDB_IMAGES = "image.tmdb.org"


def placeholder_png(name, width, height):
    """A plain PNG of one colour, the colour taken from the file name."""
    colour = bytes(zlib.crc32(name.encode()).to_bytes(4, "big")[:3])
    rows = b"".join(b"\x00" + colour * width for _ in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


@route(TMDB_IMAGES, "GET", r"/t/p/(w\d+|h\d+|original)(/[^/]+)")
def tmdb_image(query, match):
    """Files the data names are served: "original" (backdrops, stills) at 16:9, sized ones at 2:3."""
    size, path = match.groups()
    with open(os.path.join(DATA_DIR, "tmdb.json"), encoding="utf-8") as f:
        if f'"{path}"' not in f.read():
            raise Reply(404, {"error": f"no image {path}"})
    if size == "original":
        return Image(placeholder_png(path, 64, 36))
    width = min(int(size[1:]), 500) // 10
    return Image(placeholder_png(path, width, width * 3 // 2))

# ── Trakt (api.trakt.tv; the activation page on trakt.tv) ────────────────────
TRAKT = "api.trakt.tv"
TRAKT_WEB = "trakt.tv"
TRAKT_LOCK = threading.Lock()
TRAKT_SETTINGS = {"code_expiry": None}  # set from the command line
DEVICE_CODES = {}  # device_code -> user_code, expires_at, approved, used
TRAKT_TOKENS = {}  # access_token -> refresh_token, expires_at
TRAKT_REFRESH = {}  # refresh_token -> access_token
TRAKT_ACCOUNT = {}  # the data's user: history, playback, watching (loaded on first use)
USER_CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"


def trakt_account():
    if not TRAKT_ACCOUNT:
        data = load("trakt.json")
        TRAKT_ACCOUNT.update(history=list(data["history"]), playback=list(data["playback"]), watching=None)
    return TRAKT_ACCOUNT


def trakt_issue_tokens():
    expires_in = load("trakt.json")["token_expires_in"]
    access, refresh, now = secrets.token_hex(32), secrets.token_hex(32), int(time.time())
    TRAKT_TOKENS[access] = {"refresh_token": refresh, "expires_at": now + expires_in}
    TRAKT_REFRESH[refresh] = access
    return {"access_token": access, "token_type": "bearer", "expires_in": expires_in,
            "refresh_token": refresh, "scope": "public", "created_at": now}


def trakt_session(request):
    if not request.headers.get("trakt-api-key"):
        raise Reply(403, {"error": "invalid_api_key"})
    auth = request.headers.get("Authorization") or ""
    with TRAKT_LOCK:
        session = TRAKT_TOKENS.get(auth[len("Bearer "):]) if auth.startswith("Bearer ") else None
    if session is None or session["expires_at"] <= time.time():
        raise Reply(401, {"error": "invalid_token", "error_description": "The access token is invalid"})
    return session


def trakt_find(kind, ids):
    for item in load("trakt.json")[kind]:
        if any(ids.get(k) is not None and ids.get(k) == item["ids"].get(k) for k in ("trakt", "slug", "imdb", "tmdb")):
            return item
    return None


def trakt_key(entry):
    return entry["type"], entry.get("tmdb"), entry.get("show_tmdb"), entry.get("season"), entry.get("number")


def trakt_brief(entry):
    """The movie, or the show and episode, an account entry names, as Trakt lists them."""
    if entry["type"] == "movie":
        movie = trakt_find("movies", {"tmdb": entry["tmdb"]})
        return {"movie": {k: movie[k] for k in ("title", "year", "ids")}}
    show = trakt_find("shows", {"tmdb": entry["show_tmdb"]})
    episode = next(e for e in show["episodes"] if (e["season"], e["number"]) == (entry["season"], entry["number"]))
    return {"episode": episode, "show": {k: show[k] for k in ("title", "year", "ids")}}


def trakt_now():
    return time.strftime("%Y-%m-%dT%H:%M:%S.000Z", time.gmtime())


@route(TRAKT, "POST", r"/oauth/device/code")
def trakt_device_code(query, match, request):
    if not request.json().get("client_id"):
        raise Reply(401, {"error": "invalid_client"})
    settings = load("trakt.json")["device_code"]
    expires_in = TRAKT_SETTINGS["code_expiry"] or settings["expires_in"]
    device_code = secrets.token_hex(32)
    user_code = "".join(secrets.choice(USER_CODE_LETTERS) for _ in range(8))
    with TRAKT_LOCK:
        DEVICE_CODES[device_code] = {"user_code": user_code, "expires_at": time.time() + expires_in,
                                     "approved": False, "used": False}
    return {"device_code": device_code, "user_code": user_code, "verification_url": "https://trakt.tv/activate",
            "expires_in": expires_in, "interval": settings["interval"]}


@route(TRAKT, "POST", r"/oauth/device/token")
def trakt_device_token(query, match, request):
    body = request.json()
    if not body.get("client_id") or not body.get("client_secret"):
        raise Reply(401, {"error": "invalid_client"})
    with TRAKT_LOCK:
        code = DEVICE_CODES.get(body.get("code"))
        if code is None:
            raise Reply(404, {"error": "invalid device code"})
        if code["used"]:
            raise Reply(409, {"error": "the code was already used"})
        if code["expires_at"] <= time.time():
            raise Reply(410, {"error": "the code expired"})
        if not code["approved"]:
            raise Reply(400, {"error": "authorization_pending"})
        code["used"] = True
        return trakt_issue_tokens()


@route(TRAKT, "POST", r"/oauth/token")
def trakt_refresh_token(query, match, request):
    body = request.json()
    with TRAKT_LOCK:
        if body.get("grant_type") != "refresh_token" or body.get("refresh_token") not in TRAKT_REFRESH:
            raise Reply(401, {"error": "invalid_grant",
                              "error_description": "The refresh token is invalid, expired or revoked"})
        TRAKT_TOKENS.pop(TRAKT_REFRESH.pop(body["refresh_token"]), None)
        return trakt_issue_tokens()


@route(TRAKT_WEB, "GET", r"/activate")
def trakt_activate(query, match):
    user_code = (query.get("user_code") or "").replace(" ", "").upper()
    with TRAKT_LOCK:
        code = next((c for c in DEVICE_CODES.values() if c["user_code"] == user_code), None)
        if code is None:
            raise Reply(404, "No device is waiting for this code.\n")
        if code["expires_at"] <= time.time():
            raise Reply(410, "This code has expired. Ask the device for a new one.\n")
        code["approved"] = True
    return "The device is now connected to Trakt as %s.\n" % load("trakt.json")["user"]["username"]


@route(TRAKT, "GET", r"/users/settings")
def trakt_user_settings(query, match, request):
    trakt_session(request)
    return {"user": load("trakt.json")["user"], "account": {"timezone": "UTC", "time_24hr": True}}


def trakt_scrobble(request, action):
    trakt_session(request)
    body = request.json()
    progress = float(body.get("progress") or 0)
    if body.get("movie"):
        movie = trakt_find("movies", body["movie"].get("ids") or {})
        if movie is None:
            raise Reply(404, {"error": "movie not found"})
        entry = {"type": "movie", "tmdb": movie["ids"]["tmdb"]}
    else:
        show = trakt_find("shows", (body.get("show") or {}).get("ids") or {})
        wanted = body.get("episode") or {}
        episode = show and next((e for e in show["episodes"]
                                 if (e["season"], e["number"]) == (wanted.get("season"), wanted.get("number"))), None)
        if not episode:
            raise Reply(404, {"error": "episode not found"})
        entry = {"type": "episode", "show_tmdb": show["ids"]["tmdb"],
                 "season": episode["season"], "number": episode["number"]}
    with TRAKT_LOCK:
        account = trakt_account()
        if action == "start":
            account["watching"] = entry
        else:
            # Pausing or stopping ends the watch: below 80 % the position is kept for later, from
            # 80 % on the play goes into the history and the position is dropped.
            account["watching"] = None
            account["playback"] = [p for p in account["playback"] if trakt_key(p) != trakt_key(entry)]
            if action == "stop" and progress >= 80:
                account["history"].append(dict(entry, watched_at=trakt_now()))
                action = "scrobble"
            else:
                account["playback"].append(dict(entry, progress=progress, paused_at=trakt_now()))
                action = "pause"
    raise Reply(201, dict({"id": secrets.randbelow(10 ** 9), "action": action, "progress": progress,
                           "sharing": {"twitter": False, "mastodon": False, "tumblr": False}}, **trakt_brief(entry)))


@route(TRAKT, "POST", r"/scrobble/(start|pause|stop)")
def trakt_scrobble_action(query, match, request):
    return trakt_scrobble(request, match.group(1))


@route(TRAKT, "GET", r"/sync/playback/(movies|episodes)")
def trakt_playback(query, match, request):
    trakt_session(request)
    kind = match.group(1)[:-1]
    with TRAKT_LOCK:
        entries = [p for p in trakt_account()["playback"] if p["type"] == kind]
    return [dict({"progress": p["progress"], "paused_at": p["paused_at"], "id": n + 1, "type": kind}, **trakt_brief(p))
            for n, p in enumerate(entries)]


@route(TRAKT, "GET", r"/sync/watched/movies")
def trakt_watched_movies(query, match, request):
    trakt_session(request)
    with TRAKT_LOCK:
        plays = [h for h in trakt_account()["history"] if h["type"] == "movie"]
    watched = {}
    for h in plays:
        w = watched.setdefault(h["tmdb"], dict({"plays": 0, "last_watched_at": ""}, **trakt_brief(h)))
        w["plays"] += 1
        w["last_watched_at"] = max(w["last_watched_at"], h["watched_at"])
    return list(watched.values())


@route(TRAKT, "GET", r"/sync/watched/shows")
def trakt_watched_shows(query, match, request):
    trakt_session(request)
    with TRAKT_LOCK:
        plays = [h for h in trakt_account()["history"] if h["type"] == "episode"]
    shows = {}
    for h in plays:
        show = shows.setdefault(h["show_tmdb"], {"plays": 0, "last_watched_at": "", "show": trakt_brief(h)["show"],
                                                 "episodes": {}})
        episode = show["episodes"].setdefault((h["season"], h["number"]), {"number": h["number"], "plays": 0,
                                                                           "last_watched_at": ""})
        for w in (show, episode):
            w["plays"] += 1
            w["last_watched_at"] = max(w["last_watched_at"], h["watched_at"])
    for show in shows.values():
        episodes = show.pop("episodes")
        seasons = sorted({season for season, _ in episodes})
        show["seasons"] = [{"number": season, "episodes": [e for (s, n), e in sorted(episodes.items()) if s == season]}
                           for season in seasons]
    return list(shows.values())


# ── Log upload (dpaste.org, TraktDebugLogViewModel) ──────────────────────────
DPASTE = "dpaste.org"
PASTES = {}


@route(DPASTE, "POST", r"/api/")
def dpaste_create(query, match, request):
    content = request.form().get("content")
    if not content:
        raise Reply(400, "content: This field is required.\n")
    paste_id = secrets.token_hex(4)
    PASTES[paste_id] = content
    return "https://dpaste.org/%s\n" % paste_id


@route(DPASTE, "GET", r"/(\w+)/raw")
def dpaste_raw(query, match):
    if match.group(1) not in PASTES:
        raise Reply(404, "Not found.\n")
    return PASTES[match.group(1)]


# ── HTTP ─────────────────────────────────────────────────────────────────────
class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def handle_method(self, method):
        url = urlsplit(self.path)
        query = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        host = self.headers.get("X-Original-Host", "")
        length = int(self.headers.get("Content-Length") or 0)
        request = Request(self.headers, self.rfile.read(length) if length else b"")
        status, body = 404, {"error": f"no stand-in for {method} {host}{url.path}"}
        for r_host, r_method, pattern, handler in ROUTES:
            match = pattern.match(url.path)
            if r_host == host and r_method == method and match:
                try:
                    extra = (request,) if handler.__code__.co_argcount > 2 else ()
                    status, body = 200, handler(query, match, *extra)
                except Reply as reply:
                    status, body = reply.status, reply.body
                break
        if isinstance(body, Image):
            data, content_type = bytes(body), "image/png"
        elif isinstance(body, str):
            data, content_type = body.encode("utf-8"), "text/plain;charset=utf-8"
        else:
            data, content_type = json.dumps(body).encode("utf-8"), "application/json;charset=utf-8"
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.handle_method("GET")

    def do_POST(self):
        self.handle_method("POST")

    def do_DELETE(self):
        self.handle_method("DELETE")

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.headers.get("X-Original-Host", "-"), fmt % args))


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8089)
    parser.add_argument("--trakt-code-expiry", type=int, help="seconds a Trakt device code lives")
    args = parser.parse_args()
    TRAKT_SETTINGS["code_expiry"] = args.trakt_code_expiry
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"listening on http://127.0.0.1:{server.server_address[1]}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
