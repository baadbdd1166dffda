#!/usr/bin/env python3
"""Stand-in for the web services the app calls, for runs and tests. Not part of the app.

The app's HTTP clients reach this server when the system property welsaza.apiHost names it
(network/ApiHostInterceptor.kt): each request keeps the service's own path and query and carries
the service's host in the X-Original-Host header. Replies are computed from the data files in
stubs/data/ and from each request (searches filter the data, details look it up, tokens are
issued and checked, Trakt scrobbles change the account's history and playback, the debrid
services check the key they issued and list the account's downloads from debrid.json,
OpenSubtitles wants a non-empty Api-Key, counts its downloads against the daily quota and issues
short-lived download links, IntroDB looks an episode's segments up in introdb.json, profile avatars
are pictures of one colour each from avatars.json).

Pairing: the status endpoints of the pairing service answer "pending" for a session until its
pairing page (the URL the app shows as a QR code) has been opened on this server, then "success"
with the account's credentials, e.g.
    curl -H 'X-Original-Host: www.welsaza.tv' 'http://127.0.0.1:8089/pair/realdebrid?session_id=<id>'

    python3 stubs/server.py --port 8089

With --port 0 a free port is chosen. --trakt-code-expiry SECONDS shortens the life of Trakt device codes,
--pairing-expiry SECONDS that of a QR pairing session (Dropbox, Google Drive). Once the server is ready it prints one line,
"listening on http://127.0.0.1:<port>". Python 3 standard library only.
"""
import argparse
import base64
import calendar
import hashlib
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


class Raw(bytes):
    """A handler's reply that is a file's bytes (or a redirect), with its content type and headers."""

    def __new__(cls, data=b"", content_type="application/octet-stream", headers=None):
        raw = super().__new__(cls, data)
        raw.content_type = content_type
        raw.headers = headers or {}
        return raw


class Reply(Exception):
    """Ends a handler with this status and JSON body."""

    def __init__(self, status, body):
        super().__init__(status)
        self.status = status
        self.body = body


ROUTES = []  # (host, method, path regex, handler)


class Request:
    """Given to a handler that takes a third argument: the request's headers, body and query."""

    def __init__(self, headers, body, params):
        self.headers = headers
        self.body = body
        self.params = params  # every query value as a list (a key may repeat, e.g. id[])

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


def placeholder_png(name, width, height, colour=None):
    """A plain PNG of one colour, the colour given or taken from the file name."""
    colour = colour or bytes(zlib.crc32(name.encode()).to_bytes(4, "big")[:3])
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

# ── Profile avatars (media.example/avatars/<id>.jpg) ─────────────────────────
AVATARS = "media.example"


@route(AVATARS, "GET", r"/avatars/([^/]+)\.jpg")
def avatar_image(query, match):
    """The avatars avatars.json names, each a square of its colour (the one the profile form's picker shows)."""
    colour = load("avatars.json").get(match.group(1))
    if colour is None:
        raise Reply(404, {"error": f"no avatar {match.group(1)}"})
    return Image(placeholder_png(match.group(1), 64, 64, bytes.fromhex(colour)))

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
    # The code the TV shows, in the log too, for a run that approves it on the activation page.
    print(f"trakt device code shown as user_code={user_code}", file=sys.stderr, flush=True)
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


# ── Pairing pages and status (the TV shows a QR code for the page; it polls the status) ──────
QR_PAIRING_LOCK = threading.Lock()
QR_PAIRING_SETTINGS = {"expiry": 600}  # seconds a session waits for its page to be submitted
QR_PAIRINGS = {}  # (service, session_id) -> expires_at, tokens (set when the page is submitted), delivered
QR_PAIRING_PAGES = {"dropbox": "www.pairing-host.example", "google-drive": "www.tvapp.example"}


def qr_pairing_session(service, session_id):
    """The session the TV polls for; it starts waiting when first seen."""
    if not session_id:
        raise Reply(400, {"status": "error", "message": "session_id is required"})
    return QR_PAIRINGS.setdefault((service, session_id), {"expires_at": time.time() + QR_PAIRING_SETTINGS["expiry"],
                                                       "tokens": None, "delivered": False})


def qr_pairing_page(service, session_id):
    return ("Connect your %s account to the TV (session %s).\n"
            "Submitting this page (POST with session_id) signs in and hands the TV its tokens.\n" % (service, session_id))


def qr_pairing_submit(service, request, issue):
    session_id = request.form().get("session_id")
    with QR_PAIRING_LOCK:
        session = qr_pairing_session(service, session_id)
        if session["expires_at"] <= time.time():
            raise Reply(410, "This pairing session has expired. Ask the TV for a new code.\n")
        session["tokens"] = issue()
    return "The TV is now connected. You can close this page.\n"


def qr_pairing_status(service, session_id):
    """pending, success with the tokens (once), or expired."""
    with QR_PAIRING_LOCK:
        session = qr_pairing_session(service, session_id)
        if session["tokens"] is not None and not session["delivered"]:
            session["delivered"] = True
            return dict({"status": "success"}, **session["tokens"])
        if session["tokens"] is None and session["expires_at"] <= time.time():
            return {"status": "expired", "message": "The pairing session expired."}
        return {"status": "pending"}


for _service, _host in QR_PAIRING_PAGES.items():
    route(_host, "GET", r"/pair/" + _service)(
        lambda query, match, service=_service: qr_pairing_page(service, query.get("session_id")))


# ── Dropbox (sign-in, the pairing proxy, the API the SDK calls) ──────────────
DROPBOX_API = "api.dropboxapi.com"
DROPBOX_CONTENT = "content.dropboxapi.com"
DROPBOX_WEB = "www.dropbox.com"
DROPBOX_DL = "dl.dropboxusercontent.com"
DROPBOX_PROXY = "www.mediabox.example"
DROPBOX_LOCK = threading.Lock()
DROPBOX_TOKENS = {}  # access_token -> expires_at
DROPBOX_REFRESH = set()
DROPBOX_CODES = {}  # authorization code -> client_id, redirect_uri, code_challenge
DROPBOX_LINKS = {}  # temporary link token -> path_lower, expires_at
CURSOR_GENERATION = secrets.token_hex(4)  # cursors of an earlier server run read as reset


def file_bytes(entry):
    """A data file's content: its text, or `size` bytes made from its name."""
    if "text" in entry:
        return entry["text"].encode("utf-8")
    if entry.get("name", entry.get("path", "")).lower().endswith((".mkv", ".mp4", ".avi")):
        return silent_wav((entry["size"] - 44) / 8000)  # a video: `size` bytes of silence, so that it plays
    seed = entry.get("name", entry.get("path", "x")).encode("utf-8")
    return (seed * (entry["size"] // len(seed) + 1))[:entry["size"]]


def dropbox_issue_tokens(refresh=True):
    expires_in = load("dropbox.json")["token_expires_in"]
    access = "sl." + secrets.token_urlsafe(32)
    DROPBOX_TOKENS[access] = time.time() + expires_in
    tokens = {"access_token": access, "expires_in": expires_in}
    if refresh:
        tokens["refresh_token"] = secrets.token_urlsafe(32)
        DROPBOX_REFRESH.add(tokens["refresh_token"])
    return tokens


def dropbox_error(status, tag, summary=None, **detail):
    raise Reply(status, {"error_summary": (summary or tag) + "/", "error": dict({".tag": tag}, **detail)})


def dropbox_session(request):
    auth = request.headers.get("Authorization") or ""
    with DROPBOX_LOCK:
        expires_at = DROPBOX_TOKENS.get(auth[len("Bearer "):]) if auth.startswith("Bearer ") else None
    if expires_at is None:
        dropbox_error(401, "invalid_access_token")
    if expires_at <= time.time():
        dropbox_error(401, "expired_access_token")


def dropbox_entries():
    """Every file and folder of the data, by path_lower (folders come from the files' paths)."""
    entries = {}
    for f in load("dropbox.json")["files"]:
        parts = f["path"].strip("/").split("/")
        for i in range(1, len(parts)):
            folder = "/" + "/".join(parts[:i])
            entries.setdefault(folder.lower(), {"tag": "folder", "path": folder})
        entries[f["path"].lower()] = dict(f, tag="file")
    return entries


def dropbox_metadata(entry):
    path = entry["path"]
    digest = hashlib.sha1(path.lower().encode("utf-8")).hexdigest()
    meta = {".tag": entry["tag"], "name": path.rsplit("/", 1)[-1], "path_lower": path.lower(),
            "path_display": path, "id": "id:" + digest[:16]}
    if entry["tag"] == "file":
        data = file_bytes(entry)
        meta.update(client_modified=entry["server_modified"], server_modified=entry["server_modified"],
                    rev=digest[:12], size=len(data),
                    content_hash=hashlib.sha256(hashlib.sha256(data).digest()).hexdigest())
    return meta


def dropbox_listing(path, recursive):
    path = path.rstrip("/").lower()
    entries = dropbox_entries()
    if path and entries.get(path, {}).get("tag") != "folder":
        dropbox_error(409, "path", "path/not_found", path={".tag": "not_found"})
    prefix = path + "/"
    found = [e for p, e in sorted(entries.items())
             if p.startswith(prefix) and (recursive or "/" not in p[len(prefix):])]
    return [dropbox_metadata(e) for e in found]


def dropbox_cursor(path, recursive, offset):
    state = json.dumps({"path": path, "recursive": recursive, "offset": offset}).encode("utf-8")
    return CURSOR_GENERATION + "." + base64.urlsafe_b64encode(state).decode("ascii")


def dropbox_page(path, recursive, offset, limit):
    listing = dropbox_listing(path, recursive)
    end = min(len(listing), offset + limit)
    return {"entries": listing[offset:end], "cursor": dropbox_cursor(path, recursive, end),
            "has_more": end < len(listing)}


@route(DROPBOX_WEB, "GET", r"/oauth2/authorize")
def dropbox_authorize(query, match):
    """The user signs in and allows the app: Dropbox sends the browser back with a code."""
    if query.get("response_type") != "code" or query.get("code_challenge_method") != "S256":
        raise Reply(400, "Invalid request: response_type=code and code_challenge_method=S256 are required.\n")
    if not query.get("client_id") or not query.get("redirect_uri") or not query.get("code_challenge"):
        raise Reply(400, "Invalid request: client_id, redirect_uri and code_challenge are required.\n")
    code = secrets.token_urlsafe(24)
    with DROPBOX_LOCK:
        DROPBOX_CODES[code] = {k: query[k] for k in ("client_id", "redirect_uri", "code_challenge")}
    location = "%s?code=%s&state=%s" % (query["redirect_uri"], code, query.get("state", ""))
    raise Reply(302, Raw(b"", "text/plain", {"Location": location}))


@route(DROPBOX_API, "POST", r"/oauth2/token")
def dropbox_token(query, match, request):
    form = request.form()
    if form.get("grant_type") == "refresh_token":  # the SDK's own refresh
        with DROPBOX_LOCK:
            if form.get("refresh_token") not in DROPBOX_REFRESH:
                raise Reply(400, {"error": "invalid_grant", "error_description": "refresh token is invalid or revoked"})
            return dict(dropbox_issue_tokens(refresh=False), token_type="bearer")
    with DROPBOX_LOCK:
        grant = DROPBOX_CODES.pop(form.get("code"), None) if form.get("grant_type") == "authorization_code" else None
        challenge = base64.urlsafe_b64encode(hashlib.sha256(form.get("code_verifier", "").encode("ascii")).digest())
        if (grant is None or grant["client_id"] != form.get("client_id")
                or grant["redirect_uri"] != form.get("redirect_uri")
                or grant["code_challenge"] != challenge.decode("ascii").rstrip("=")):
            raise Reply(400, {"error": "invalid_grant", "error_description": "code doesn't exist or has expired"})
        return dict(dropbox_issue_tokens(), token_type="bearer", uid="12345", account_id="dbid:stand-in",
                    scope="account_info.read files.content.read files.content.write files.metadata.read sharing.read")


@route(QR_PAIRING_PAGES["dropbox"], "POST", r"/pair/dropbox")
def dropbox_pairing_submit(query, match, request):
    def issue():
        tokens = dropbox_issue_tokens()
        # expiresAt below 1e10 is read by the app as seconds to live.
        return {"accessToken": tokens["access_token"], "refreshToken": tokens["refresh_token"],
                "expiresAt": tokens["expires_in"]}
    return qr_pairing_submit("dropbox", request, issue)


@route(DROPBOX_PROXY, "GET", r"/api/check-status")
def dropbox_pairing_status(query, match):
    status = qr_pairing_status("dropbox", query.get("session_id"))
    if status["status"] == "success":
        return {k: status[k] for k in ("accessToken", "refreshToken", "expiresAt")}
    return status


@route(DROPBOX_PROXY, "POST", r"/api/dropbox/refresh")
def dropbox_refresh(query, match, request):
    with DROPBOX_LOCK:
        if request.json().get("refresh_token") not in DROPBOX_REFRESH:
            raise Reply(400, {"error": "invalid_grant", "error_description": "refresh token is invalid or revoked"})
        return dropbox_issue_tokens(refresh=False)


@route(DROPBOX_API, "POST", r"/2/files/list_folder")
def dropbox_list_folder(query, match, request):
    dropbox_session(request)
    body = request.json()
    return dropbox_page(body.get("path", ""), bool(body.get("recursive")), 0, int(body.get("limit") or 2000))


@route(DROPBOX_API, "POST", r"/2/files/list_folder/continue")
def dropbox_list_folder_continue(query, match, request):
    dropbox_session(request)
    generation, _, state = (request.json().get("cursor") or "").partition(".")
    if generation != CURSOR_GENERATION:
        dropbox_error(409, "reset")
    cursor = json.loads(base64.urlsafe_b64decode(state))
    return dropbox_page(cursor["path"], cursor["recursive"], cursor["offset"], 2000)


@route(DROPBOX_API, "POST", r"/2/files/list_folder/get_latest_cursor")
def dropbox_latest_cursor(query, match, request):
    dropbox_session(request)
    body = request.json()
    path, recursive = body.get("path", ""), bool(body.get("recursive"))
    return {"cursor": dropbox_cursor(path, recursive, len(dropbox_listing(path, recursive)))}


def dropbox_file(path):
    entry = dropbox_entries().get((path or "").lower())
    if entry is None or entry["tag"] != "file":
        dropbox_error(409, "path", "path/not_found", path={".tag": "not_found"})
    return entry


@route(DROPBOX_API, "POST", r"/2/files/get_temporary_link")
def dropbox_temporary_link(query, match, request):
    dropbox_session(request)
    entry = dropbox_file(request.json().get("path"))
    token = secrets.token_urlsafe(24)
    with DROPBOX_LOCK:
        DROPBOX_LINKS[token] = {"path": entry["path"].lower(), "expires_at": time.time() + 4 * 3600}
    return {"metadata": dict(dropbox_metadata(entry)), "link": "https://%s/cd/0/get/%s/file" % (DROPBOX_DL, token)}


@route(DROPBOX_DL, "GET", r"/cd/0/get/([\w-]+)/file")
def dropbox_link_download(query, match):
    with DROPBOX_LOCK:
        link = DROPBOX_LINKS.get(match.group(1))
    if link is None or link["expires_at"] <= time.time():
        raise Reply(410, "This link has expired.\n")
    return Raw(file_bytes(dropbox_entries()[link["path"]]))


@route(DROPBOX_CONTENT, "POST", r"/2/files/download")
def dropbox_download(query, match, request):
    dropbox_session(request)
    entry = dropbox_file(json.loads(request.headers.get("Dropbox-API-Arg") or "{}").get("path"))
    return Raw(file_bytes(entry), headers={"Dropbox-API-Result": json.dumps(dropbox_metadata(entry))})


# ── Google Drive (the pairing status, OAuth token refresh, Drive v3) ─────────
GOOGLE_API = "www.googleapis.com"
GOOGLE_OAUTH = "oauth2.googleapis.com"
GOOGLE_PAIRING_STATUS = "www.service.example"
GOOGLE_LOCK = threading.Lock()
GOOGLE_TOKENS = {}  # access_token -> expires_at
GOOGLE_REFRESH = set()
FOLDER_MIME = "application/vnd.google-apps.folder"


def google_issue_tokens(refresh=True):
    data = load("google_drive.json")
    access = "ya29." + secrets.token_urlsafe(32)
    GOOGLE_TOKENS[access] = time.time() + data["token_expires_in"]
    tokens = {"access_token": access, "expires_in": data["token_expires_in"], "token_type": "Bearer",
              "scope": "https://www.googleapis.com/auth/drive.readonly"}
    if refresh:
        tokens["refresh_token"] = "1//" + secrets.token_urlsafe(32)
        GOOGLE_REFRESH.add(tokens["refresh_token"])
    return tokens


def google_error(status, message):
    raise Reply(status, {"error": {"code": status, "message": message}})


def google_session(request):
    auth = request.headers.get("Authorization") or ""
    with GOOGLE_LOCK:
        expires_at = GOOGLE_TOKENS.get(auth[len("Bearer "):]) if auth.startswith("Bearer ") else None
    if expires_at is None or expires_at <= time.time():
        google_error(401, "Request had invalid authentication credentials.")


def drive_file(entry):
    meta = {"id": entry["id"], "name": entry["name"], "mimeType": entry.get("mimeType", FOLDER_MIME if entry.get("folder") else "application/octet-stream"),
            "modifiedTime": entry.get("modifiedTime", "2024-01-01T00:00:00.000Z"), "parents": entry.get("parents", []),
            "trashed": entry.get("trashed", False)}
    if entry.get("driveId"):
        meta["driveId"] = entry["driveId"]
    if not entry.get("folder"):
        data = file_bytes(entry)
        meta.update(size=str(len(data)), md5Checksum=hashlib.md5(data).hexdigest())
    return meta


def drive_matches(entry, clause):
    """One clause of the `q` the app sends; anything else is a 400, as Drive answers."""
    parents = re.fullmatch(r"'([^']+)' in parents", clause)
    if parents:
        return parents.group(1) in entry.get("parents", [])
    if clause == "mimeType = '%s'" % FOLDER_MIME:
        return bool(entry.get("folder"))
    if clause == "trashed = false":
        return not entry.get("trashed", False)
    if clause == "sharedWithMe":
        return bool(entry.get("sharedWithMe"))
    google_error(400, "Invalid Value: %s" % clause)


def drive_page(items, query, default_size):
    offset = int(query.get("pageToken") or 0)
    size = int(query.get("pageSize") or default_size)
    page = {"items": items[offset:offset + size]}
    if offset + size < len(items):
        page["nextPageToken"] = str(offset + size)
    return page


@route(GOOGLE_PAIRING_STATUS, "GET", r"/api/check-status-google-drive")
def google_pairing_status(query, match):
    return qr_pairing_status("google-drive", query.get("session_id"))


@route(QR_PAIRING_PAGES["google-drive"], "POST", r"/pair/google-drive")
def google_pairing_submit(query, match, request):
    def issue():
        tokens, client = google_issue_tokens(), load("google_drive.json")["client"]
        return {"accessToken": tokens["access_token"], "refreshToken": tokens["refresh_token"],
                "clientId": client["id"], "clientSecret": client["secret"]}
    return qr_pairing_submit("google-drive", request, issue)


@route(GOOGLE_OAUTH, "POST", r"/token")
def google_token(query, match, request):
    form, client = request.form(), load("google_drive.json")["client"]
    if form.get("client_id") != client["id"] or form.get("client_secret") != client["secret"]:
        raise Reply(401, {"error": "invalid_client", "error_description": "The OAuth client was not found."})
    with GOOGLE_LOCK:
        if form.get("grant_type") != "refresh_token" or form.get("refresh_token") not in GOOGLE_REFRESH:
            raise Reply(400, {"error": "invalid_grant", "error_description": "Token has been expired or revoked."})
        return google_issue_tokens(refresh=False)


@route(GOOGLE_API, "GET", r"/drive/v3/about")
def drive_about(query, match, request):
    google_session(request)
    return {"user": load("google_drive.json")["user"]}


@route(GOOGLE_API, "GET", r"/drive/v3/files")
def drive_list_files(query, match, request):
    google_session(request)
    clauses = [c.strip() for c in (query.get("q") or "").split(" and ") if c.strip()]
    drive_id = query.get("driveId") if query.get("corpora") == "drive" else None
    found = [drive_file(e) for e in load("google_drive.json")["files"]
             if (drive_id is None or e.get("driveId") == drive_id) and all(drive_matches(e, c) for c in clauses)]
    found.sort(key=lambda f: f["name"].lower())
    page = drive_page(found, query, 100)
    page["files"] = page.pop("items")
    return dict(page, incompleteSearch=False)


@route(GOOGLE_API, "GET", r"/drive/v3/files/([\w-]+)")
def drive_get_file(query, match, request):
    google_session(request)
    entry = next((e for e in load("google_drive.json")["files"] if e["id"] == match.group(1)), None)
    if entry is None:
        google_error(404, "File not found: %s." % match.group(1))
    if query.get("alt") == "media":
        if entry.get("folder"):
            google_error(403, "Only files with binary content can be downloaded.")
        return Raw(file_bytes(entry))
    return drive_file(entry)


@route(GOOGLE_API, "GET", r"/drive/v3/drives")
def drive_list_drives(query, match, request):
    google_session(request)
    page = drive_page(load("google_drive.json")["drives"], query, 10)
    page["drives"] = page.pop("items")
    return page


def drive_start_token():
    return max(e.get("version", 1) for e in load("google_drive.json")["files"]) + 1


@route(GOOGLE_API, "GET", r"/drive/v3/changes/startPageToken")
def drive_start_page_token(query, match, request):
    google_session(request)
    return {"startPageToken": str(drive_start_token())}


@route(GOOGLE_API, "GET", r"/drive/v3/changes")
def drive_changes(query, match, request):
    """Files whose version is at or after the page token; a token this data never issued is lost (404)."""
    google_session(request)
    token = query.get("pageToken") or ""
    if not token.isdigit() or not 1 <= int(token) <= drive_start_token():
        google_error(404, "Invalid pageToken: %s" % token)
    changed = [{"fileId": e["id"], "removed": False, "time": e.get("modifiedTime", "2024-01-01T00:00:00.000Z")}
               for e in load("google_drive.json")["files"] if e.get("version", 1) >= int(token)]
    return {"changes": changed, "newStartPageToken": str(drive_start_token())}


# ── Debrid services and their pairing service ───────────────────────────────
# Each account in debrid.json holds the key its service issued; refreshed tokens are issued here
# and kept for the server's life. A pairing session is pending until its pairing page (the QR
# code's URL) has been opened, then its status hands out the account's credentials.
DEBRID = load("debrid.json")
ISSUED = {name: {DEBRID[name]["api_key"]} for name in ("realdebrid", "premiumize", "torbox", "alldebrid")}
PAIRED = set()  # (service, session_id)


def iso_epoch(text):
    return calendar.timegm(time.strptime(text[:19], "%Y-%m-%dT%H:%M:%S"))


def expire_accounts():
    """--expired-accounts: every account's paid time ended a day ago (each service then reports a free plan)."""
    past = time.time() - 86400
    text = time.strftime("%Y-%m-%dT%H:%M:%S", time.gmtime(past))
    DEBRID["realdebrid"]["user"]["expiration"] = text + ".000Z"
    DEBRID["premiumize"]["account"]["premium_until"] = int(past)
    DEBRID["torbox"]["user"]["premium_expires_at"] = text + "Z"
    DEBRID["alldebrid"]["user"]["premiumUntil"] = int(past)


def bearer(service, request):
    """The request's bearer token when the service issued it, else None."""
    auth = request.headers.get("Authorization") or ""
    token = auth[len("Bearer "):] if auth.startswith("Bearer ") else None
    return token if token in ISSUED[service] else None


def issue_token(service):
    token = secrets.token_hex(16)
    ISSUED[service].add(token)
    return token


PAIRING_PAGES = {"realdebrid": "www.welsaza.tv", "torbox": "www.pairing-service.example",
                 "alldebrid": "www.pairing-portal.example", "premiumize": "www.tvapp.example"}


def pairing_page(service):
    def handler(query, match):
        session = query.get("session_id")
        if not session:
            raise Reply(400, {"error": "session_id missing"})
        PAIRED.add((service, session))
        return {"paired": True, "service": service, "session_id": session}
    return handler


for _service, _host in PAIRING_PAGES.items():
    route(_host, "GET", rf"/pair/{_service}")(pairing_page(_service))


def pairing_status(service, credentials):
    def handler(query, match):
        if (service, query.get("session_id")) not in PAIRED:
            return {"status": "pending"}
        account = DEBRID[service]
        return dict({"status": "success"}, **{k: account[v] if isinstance(v, str) else v
                                              for k, v in credentials.items()})
    return handler


PAIRING = "www.service.example"
route(PAIRING, "GET", r"/api/realdebrid/device/status")(pairing_status("realdebrid", {
    "apiKey": "api_key", "refreshToken": "refresh_token", "clientId": "client_id",
    "clientSecret": "client_secret", "expiresIn": 3600}))
route(PAIRING, "GET", r"/api/premiumize/device/status")(pairing_status("premiumize", {
    "apiKey": "api_key", "refreshToken": "refresh_token", "clientId": "client_id",
    "clientSecret": "client_secret"}))
route(PAIRING, "GET", r"/api/torbox/device/status")(pairing_status("torbox", {"apiKey": "api_key"}))
route(PAIRING, "GET", r"/api/check-status-alldebrid")(pairing_status("alldebrid", {"apiKey": "api_key"}))


# The page on each service's site that regenerates the account's key: the old key stops working, and
# pairing hands out the new one.
KEY_PAGES = {"realdebrid": ("real-debrid.com", "/apitoken"), "torbox": ("torbox.app", "/settings"),
             "alldebrid": ("alldebrid.com", "/apikeys"), "premiumize": ("www.premiumize.me", "/account")}


def regenerate_key(service):
    def handler(query, match):
        account = DEBRID[service]
        ISSUED[service].discard(account["api_key"])
        account["api_key"] = issue_token(service)
        return "Your new API key: %s\n" % account["api_key"]
    return handler


for _service, (_host, _path) in KEY_PAGES.items():
    route(_host, "POST", _path)(regenerate_key(_service))


# Real-Debrid (api.real-debrid.com/rest/1.0)
RD = "api.real-debrid.com"
RD_BASE = "/rest/1.0"


def rd_auth(request):
    if not bearer("realdebrid", request):
        raise Reply(401, {"error": "bad_token", "error_code": 8})


def rd_page(items, query):
    page, limit = int(query.get("page") or 1), int(query.get("limit") or 50)
    return items[(page - 1) * limit:page * limit]


@route(RD, "GET", RD_BASE + r"/user")
def rd_user(query, match, request):
    rd_auth(request)
    user = DEBRID["realdebrid"]["user"]
    premium = max(0, int(iso_epoch(user["expiration"]) - time.time()))
    return dict(user, premium=premium, type="premium" if premium else "free")


@route(RD, "GET", RD_BASE + r"/torrents")
def rd_torrents(query, match, request):
    rd_auth(request)
    torrents = [{k: t[k] for k in ("id", "filename", "status", "added", "links")}
                for t in DEBRID["realdebrid"]["torrents"]]
    return rd_page(torrents, query)


@route(RD, "GET", RD_BASE + r"/torrents/info/(\w+)")
def rd_torrent_info(query, match, request):
    rd_auth(request)
    torrent = next((t for t in DEBRID["realdebrid"]["torrents"] if t["id"] == match.group(1)), None)
    if torrent is None:
        raise Reply(404, {"error": "unknown_ressource", "error_code": 7})
    return torrent


@route(RD, "GET", RD_BASE + r"/downloads")
def rd_downloads(query, match, request):
    rd_auth(request)
    return rd_page(DEBRID["realdebrid"]["downloads"], query)


def rd_hoster_files():
    """Every hoster link of the account with its file name and size."""
    account = DEBRID["realdebrid"]
    for torrent in account["torrents"]:
        selected = [f for f in torrent["files"] if f["selected"] == 1]
        for file, link in zip(selected, torrent["links"]):
            yield link, file["path"].rsplit("/", 1)[-1], file["bytes"]
    for download in account["downloads"]:
        yield download["link"], download["filename"], download["filesize"]


@route(RD, "POST", RD_BASE + r"/unrestrict/link")
def rd_unrestrict(query, match, request):
    rd_auth(request)
    link = request.form().get("link")
    for hoster_link, filename, size in rd_hoster_files():
        if hoster_link == link:
            file_id = link.rstrip("/").rsplit("/", 1)[-1]
            return {"id": file_id, "filename": filename, "mimeType": "video/x-matroska" if filename.endswith(".mkv")
                    else "video/mp4", "filesize": size, "link": link, "host": "real-debrid.com", "chunks": 32,
                    "crc": 1, "download": f"https://download.real-debrid.com/d/{file_id}/{filename}", "streamable": 1}
    raise Reply(503, {"error": "unavailable_file", "error_code": 19})


def silent_wav(seconds, rate=8000):
    """A mono 8-bit mu-law WAV of silence, media a player can open and plays in real time."""
    data = b"\xff" * round(seconds * rate)
    return (b"RIFF" + struct.pack("<I", 36 + len(data)) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 7, 1, rate, rate, 1, 8)
            + b"data" + struct.pack("<I", len(data)) + data)


def ebml(element_id, *children):
    """A Matroska (EBML) element: its id, its size (8 bytes), then its payload."""
    data = b"".join(children)
    return bytes.fromhex(element_id) + struct.pack(">Q", 0x0100000000000000 | len(data)) + data


def ebml_uint(element_id, value):
    return ebml(element_id, value.to_bytes(max(1, (value.bit_length() + 7) // 8), "big"))


def tracks_mkv(seconds):
    """A Matroska file with two audio tracks (English, German: a tenth of a second of 16-bit PCM
    silence each, so the player runs on its own clock after it) and an embedded French subtitle."""
    def audio(number, language):
        return ebml("AE", ebml_uint("D7", number), ebml_uint("73C5", number), ebml_uint("83", 2),
                    ebml("86", b"A_PCM/INT/LIT"), ebml("22B59C", language),
                    ebml("E1", ebml("B5", struct.pack(">d", 8000.0)), ebml_uint("9F", 1), ebml_uint("6264", 16)))
    subtitle = ebml("AE", ebml_uint("D7", 3), ebml_uint("73C5", 3), ebml_uint("83", 17),
                    ebml("86", b"S_TEXT/UTF8"), ebml("22B59C", b"fre"))
    cluster = ebml("1F43B675", ebml_uint("E7", 0),
                   ebml("A3", b"\x81\x00\x00\x80" + bytes(1600)), ebml("A3", b"\x82\x00\x00\x80" + bytes(1600)),
                   ebml("A0", ebml("A1", b"\x83" + struct.pack(">h", 1000) + b"\x00" + "Sous-titre intégré".encode()),
                        ebml_uint("9B", seconds * 1000 - 2000)))
    return (ebml("1A45DFA3", ebml("4282", b"matroska"), ebml_uint("4287", 4), ebml_uint("4285", 2))
            + ebml("18538067", ebml("1549A966", ebml_uint("2AD7B1", 1000000), ebml("4489", struct.pack(">d", seconds * 1000.0))),
                   ebml("1654AE6B", audio(1, b"eng"), audio(2, b"ger"), subtitle), cluster))


# The file served with embedded tracks (see tracks_mkv); the others are silent WAV.
RD_TRACKS_FILE = "BBB1080MKV"


@route("download.real-debrid.com", "GET", r"/d/(\w+)/([^/]+)")
def rd_download(query, match):
    """The file behind an unrestricted link: two minutes of silence, so that it plays; a subtitle file is one cue."""
    if not any(link.rstrip("/").rsplit("/", 1)[-1] == match.group(1) for link, _, _ in rd_hoster_files()):
        raise Reply(404, "Not found\n")
    if match.group(2).lower().endswith(".srt"):
        return Raw(b"1\n00:00:01,000 --> 00:01:59,000\nSubtitle from the sidecar file\n", "application/x-subrip")
    return Raw(tracks_mkv(120) if match.group(1) == RD_TRACKS_FILE else silent_wav(120))


def debrid_download(known):
    """The file behind another service's download link, known by its link's parts: silence too."""
    def handler(query, match):
        if not known(*match.groups()):
            raise Reply(404, "Not found\n")
        return Raw(silent_wav(120))
    return handler


@route(RD, "DELETE", RD_BASE + r"/torrents/delete/(\w+)")
def rd_delete(query, match, request):
    rd_auth(request)
    torrents = DEBRID["realdebrid"]["torrents"]
    torrent = next((t for t in torrents if t["id"] == match.group(1)), None)
    if torrent is None:
        raise Reply(404, {"error": "unknown_ressource", "error_code": 7})
    torrents.remove(torrent)
    return None


@route(RD, "POST", r"/oauth/v2/token")
def rd_token(query, match, request):
    query = request.form()
    account = DEBRID["realdebrid"]
    if (query.get("client_id"), query.get("client_secret")) != (account["client_id"], account["client_secret"]):
        raise Reply(400, {"error": "invalid_client"})
    if query.get("code") != account["refresh_token"]:
        raise Reply(400, {"error": "invalid_grant"})
    return {"access_token": issue_token("realdebrid"), "expires_in": 3600, "token_type": "Bearer",
            "refresh_token": account["refresh_token"]}


# Premiumize (www.premiumize.me/api)
PM = "www.premiumize.me"


def pm_auth(request):
    if not bearer("premiumize", request):
        raise Reply(401, {"status": "error", "message": "Not logged in."})


def pm_item(item):
    link = f"https://energycdn.premiumize.me/dl/{item['id']}/{item['name']}"
    video = item["mime_type"].startswith("video/")
    return {"id": item["id"], "name": item["name"], "type": "file", "size": item["size"],
            "created_at": item["created_at"], "mime_type": item["mime_type"], "link": link,
            "stream_link": link if video else None, "transcode_status": "finished" if video else "not_applicable"}


@route(PM, "GET", r"/api/account/info")
def pm_account(query, match, request):
    pm_auth(request)
    return dict({"status": "success"}, **DEBRID["premiumize"]["account"])


@route(PM, "GET", r"/api/item/listall")
def pm_listall(query, match, request):
    pm_auth(request)
    files = []
    for item in DEBRID["premiumize"]["items"]:
        entry = pm_item(item)
        folder, path = item["folder_id"], [item["name"]]
        while folder:
            parent = next(f for f in DEBRID["premiumize"]["folders"] if f["id"] == folder)
            path.insert(0, parent["name"])
            folder = parent["parent_id"]
        entry["path"] = "/".join(path)
        del entry["type"]
        files.append(entry)
    return {"status": "success", "files": files}


@route(PM, "GET", r"/api/folder/list")
def pm_folder_list(query, match, request):
    pm_auth(request)
    account = DEBRID["premiumize"]
    folder_id = query.get("id") or None
    folder = next((f for f in account["folders"] if f["id"] == folder_id), None)
    if folder_id and folder is None:
        return {"status": "error", "message": "Folder not found"}
    content = [{"id": f["id"], "name": f["name"], "type": "folder", "created_at": 1760000000}
               for f in account["folders"] if f["parent_id"] == folder_id]
    content += [dict(pm_item(i), parent_id=folder_id) for i in account["items"] if i["folder_id"] == folder_id]
    return {"status": "success", "content": content, "name": folder["name"] if folder else "root",
            "folder_id": folder_id or "root", "parent_id": folder["parent_id"] if folder else None}


@route(PM, "GET", r"/api/item/details")
def pm_item_details(query, match, request):
    pm_auth(request)
    item = next((i for i in DEBRID["premiumize"]["items"] if i["id"] == query.get("id")), None)
    if item is None:
        return {"status": "error", "message": "Item not found"}
    return dict(pm_item(item), status="success", folder_id=item["folder_id"])


@route(PM, "POST", r"/token")
def pm_token(query, match, request):
    query = request.form()
    account = DEBRID["premiumize"]
    if (query.get("client_id"), query.get("client_secret")) != (account["client_id"], account["client_secret"]):
        raise Reply(401, {"error": "invalid_client"})
    if query.get("grant_type") != "refresh_token" or query.get("refresh_token") != account["refresh_token"]:
        raise Reply(400, {"error": "invalid_grant"})
    return {"access_token": issue_token("premiumize"), "token_type": "Bearer", "expires_in": 3600,
            "refresh_token": account["refresh_token"]}


# TorBox (api.torbox.app/v1/api)
TB = "api.torbox.app"
TB_BASE = "/v1/api"
TB_KINDS = {"torrents": ("torrent", "torrent_id"), "usenet": ("usenet", "usenet_id"), "webdl": ("webdl", "web_id")}


def tb_auth(request, token=None):
    if not (bearer("torbox", request) if token is None else token in ISSUED["torbox"]):
        raise Reply(403, {"success": False, "error": "BAD_TOKEN", "detail": "Invalid API token.", "data": None})


@route(TB, "GET", TB_BASE + r"/user/me")
def tb_user(query, match, request):
    tb_auth(request)
    user = DEBRID["torbox"]["user"]
    paid = iso_epoch(user["premium_expires_at"]) > time.time()
    return {"success": True, "error": None, "detail": "User data retrieved.",
            "data": dict(user, plan=user["plan"] if paid else 0)}


@route(TB, "GET", TB_BASE + r"/(torrents|usenet|webdl)/mylist")
def tb_mylist(query, match, request):
    tb_auth(request)
    offset, limit = int(query.get("offset") or 0), int(query.get("limit") or 1000)
    downloads = DEBRID["torbox"][TB_KINDS[match.group(1)][0]][offset:offset + limit]
    return {"success": True, "error": None, "detail": "Downloads retrieved.", "data": downloads}


@route(TB, "GET", TB_BASE + r"/(torrents|usenet|webdl)/requestdl")
def tb_requestdl(query, match, request):
    kind, id_param = TB_KINDS[match.group(1)]
    tb_auth(request, query.get("token"))
    download = next((d for d in DEBRID["torbox"][kind] if str(d["id"]) == query.get(id_param)), None)
    file = next((f for f in (download or {}).get("files") or [] if str(f["id"]) == query.get("file_id")), None)
    if file is None or not download["download_present"]:
        raise Reply(404, {"success": False, "error": "ITEM_NOT_FOUND", "detail": "Download not found.", "data": None})
    return {"success": True, "error": None, "detail": "Download link generated.",
            "data": f"https://store-031.weur.tb-cdn.st/{kind}/{download['id']}/{file['id']}/{file['short_name']}"}


# AllDebrid (api.alldebrid.com)
AD = "api.alldebrid.com"


def ad_auth(query):
    if not query.get("agent"):
        raise Reply(200, {"status": "error", "error": {"code": "AUTH_MISSING_AGENT",
                                                       "message": "You must send a meaningful agent parameter"}})
    if query.get("apikey") not in ISSUED["alldebrid"]:
        raise Reply(200, {"status": "error", "error": {"code": "AUTH_BAD_APIKEY",
                                                       "message": "The auth apikey is invalid"}})


def ad_ok(data):
    return {"status": "success", "data": data}


def ad_files(nodes):
    for node in nodes:
        if "l" in node:
            yield node
        yield from ad_files(node.get("e") or [])


@route(AD, "GET", r"/v4/user")
def ad_user(query, match):
    ad_auth(query)
    user = DEBRID["alldebrid"]["user"]
    return ad_ok({"user": dict(user, isPremium=user["premiumUntil"] > time.time())})


@route(AD, "POST", r"/v4\.1/magnet/status")
def ad_magnet_status(query, match):
    ad_auth(query)
    magnets = [{k: v for k, v in m.items() if k != "files"} for m in DEBRID["alldebrid"]["magnets"]
               if not query.get("id") or str(m["id"]) == query["id"]]
    return ad_ok({"magnets": magnets})


@route(AD, "POST", r"/v4/magnet/files")
def ad_magnet_files(query, match, request):
    ad_auth(query)
    wanted = request.params.get("id[]") or []
    magnets = [{"id": str(m["id"]), "files": m["files"]} for m in DEBRID["alldebrid"]["magnets"]
               if str(m["id"]) in wanted]
    return ad_ok({"magnets": magnets})


@route(AD, "GET", r"/v4/user/links")
def ad_saved_links(query, match):
    ad_auth(query)
    return ad_ok({"links": DEBRID["alldebrid"]["links"]})


@route(AD, "POST", r"/v4/link/unlock")
def ad_unlock(query, match):
    ad_auth(query)
    link = query.get("link")
    account = DEBRID["alldebrid"]
    known = [(f["l"], f["n"], f["s"]) for m in account["magnets"] for f in ad_files(m["files"])]
    known += [(s["link"], s["filename"], s["size"]) for s in account["links"]]
    for file_link, filename, size in known:
        if file_link == link:
            file_id = link.rstrip("/").rsplit("/", 1)[-1]
            return ad_ok({"link": f"https://debrid-07.alldebrid.com/dl/{file_id}/{filename}", "filename": filename,
                          "host": "alldebrid", "streaming": [], "paws": False, "filesize": size})
    return {"status": "error", "error": {"code": "LINK_DOWN", "message": "This link is not available on the file hoster website"}}


# The files behind Premiumize's, TorBox's and AllDebrid's download links (pm_item, tb_requestdl, ad_unlock).
route("energycdn.premiumize.me", "GET", r"/dl/([\w-]+)/[^/]+")(debrid_download(
    lambda item_id: any(i["id"] == item_id for i in DEBRID["premiumize"]["items"])))
route("store-031.weur.tb-cdn.st", "GET", r"/(\w+)/(\d+)/(\d+)/[^/]+")(debrid_download(
    lambda kind, download_id, file_id: any(str(d["id"]) == download_id and any(str(f["id"]) == file_id for f in d["files"])
                                           for d in DEBRID["torbox"].get(kind) or [])))
route("debrid-07.alldebrid.com", "GET", r"/dl/(\w+)/[^/]+")(debrid_download(
    lambda file_id: any(link.rsplit("/", 1)[-1] == file_id for link in [f["l"] for m in DEBRID["alldebrid"]["magnets"]
                        for f in ad_files(m["files"])] + [s["link"] for s in DEBRID["alldebrid"]["links"]])))


# ── OpenSubtitles (api.opensubtitles.com/api/v1; the download links on www.opensubtitles.com) ──
OS_API = "api.opensubtitles.com"
OS_WEB = "www.opensubtitles.com"
OS_DATA = load("opensubtitles.json")
OS_DOWNLOADS = {}  # Api-Key -> times of its downloads in the last 24 h
OS_LINKS = {}  # link token -> (subtitle, time it was issued); a link lives three hours
OS_LOCK = threading.Lock()
OS_LINK_LIFE = 3 * 3600


def os_check_key(request):
    if not (request.headers.get("Api-Key") or "").strip():
        raise Reply(403, {"message": "You cannot consume this service", "status": 403})


def os_int(query, name):
    value = query.get(name)
    if value in (None, ""):
        return None
    if not value.lstrip("-").isdigit():
        raise Reply(400, {"errors": [f"{name} should be a number"], "status": 400})
    return int(value)


def os_entry(sub):
    attrs = {k: sub[k] for k in ("language", "release", "ratings", "download_count", "hearing_impaired",
                                 "foreign_parts_only")}
    attrs["files"] = [{"file_id": sub["file_id"], "cd_number": 1, "file_name": sub["file_name"]}]
    attrs["feature_details"] = {"feature_type": sub["type"].capitalize(), "title": sub["title"], "year": sub["year"],
                                "tmdb_id": sub.get("tmdb_id") or sub.get("parent_tmdb_id"),
                                "season_number": sub.get("season_number"), "episode_number": sub.get("episode_number")}
    return {"id": sub["id"], "type": "subtitle", "attributes": attrs}


@route(OS_API, "GET", r"/api/v1/subtitles")
def os_search(query, match, request):
    os_check_key(request)
    tmdb_id, imdb_id = os_int(query, "tmdb_id"), os_int(query, "imdb_id")
    season, episode, year = os_int(query, "season_number"), os_int(query, "episode_number"), os_int(query, "year")
    kind = query.get("type") or "all"
    wanted = words(query.get("query"))
    if tmdb_id is None and imdb_id is None and not wanted:
        raise Reply(400, {"errors": ["a tmdb_id, imdb_id or query is needed"], "status": 400})
    languages = [l for l in (query.get("languages") or "").split(",") if l]
    results = []
    for sub in OS_DATA["subtitles"]:
        episode_sub = sub["type"] == "episode"
        if kind != "all" and sub["type"] != kind:
            continue
        if tmdb_id is not None and tmdb_id != (sub.get("parent_tmdb_id") if episode_sub else sub.get("tmdb_id")):
            continue
        if imdb_id is not None and imdb_id != (sub.get("parent_imdb_id") if episode_sub else sub.get("imdb_id")):
            continue
        if wanted and not all(w in words(sub["title"]) + words(sub["release"]) for w in wanted):
            continue
        if year is not None and year != sub["year"]:
            continue
        if season is not None and season != sub.get("season_number"):
            continue
        if episode is not None and episode != sub.get("episode_number"):
            continue
        if languages and sub["language"] not in languages:
            continue
        results.append(os_entry(sub))
    return {"total_pages": 1, "total_count": len(results), "per_page": 60, "page": 1, "data": results}


@route(OS_API, "POST", r"/api/v1/download")
def os_download(query, match, request):
    os_check_key(request)
    file_id = request.json().get("file_id")
    sub = next((s for s in OS_DATA["subtitles"] if s["file_id"] == file_id), None)
    if sub is None:
        raise Reply(404, {"message": "File not found", "status": 404})
    key, now, allowed = request.headers["Api-Key"], time.time(), OS_DATA["allowed_downloads"]
    with OS_LOCK:
        times = [t for t in OS_DOWNLOADS.get(key, []) if now - t < 86400]
        reset = 86400 - (now - times[0]) if times else 86400
        renewal = "%d hours and %d minutes" % (reset // 3600, reset % 3600 // 60)
        if len(times) >= allowed:
            raise Reply(406, {"requests": len(times) + 1, "remaining": 0, "reset_time": renewal,
                              "message": f"You have downloaded your allowed {allowed} subtitles for 24h."
                                         f"Your quota will be renewed in {renewal}"})
        times.append(now)
        OS_DOWNLOADS[key] = times
        token = secrets.token_hex(12)
        OS_LINKS[token] = (sub, now)
    return {"link": f"https://{OS_WEB}/download/{token}/subfile/{sub['file_name']}", "file_name": sub["file_name"],
            "requests": len(times), "remaining": allowed - len(times), "reset_time": renewal,
            "message": f"Your quota will be renewed in {renewal}"}


@route(OS_WEB, "GET", r"/download/([0-9a-f]+)/subfile/(.+)")
def os_download_file(query, match):
    sub, issued = OS_LINKS.get(match.group(1), (None, 0))
    if sub is None or time.time() - issued > OS_LINK_LIFE:
        raise Reply(410, {"message": "This link has expired"})
    return Raw(sub["content"].encode("utf-8"), "application/x-subrip; charset=utf-8")


# ── IntroDB (api.introdb.app: intro, recap and credits segments of an episode) ──
INTRODB = "api.introdb.app"


@route(INTRODB, "GET", r"/segments")
def introdb_segments(query, match):
    imdb_id = query.get("imdb_id") or ""
    season, episode = query.get("season") or "", query.get("episode") or ""
    if not re.fullmatch(r"tt\d+", imdb_id) or not season.isdigit() or not episode.isdigit():
        raise Reply(400, {"error": "imdb_id (tt...), season and episode are required"})
    for entry in load("introdb.json")["segments"]:
        if (entry["imdb_id"], entry["season"], entry["episode"]) == (imdb_id, int(season), int(episode)):
            return entry
    raise Reply(404, {"error": "No segments found for this episode"})


# ── HTTP ─────────────────────────────────────────────────────────────────────
class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def handle_method(self, method):
        url = urlsplit(self.path)
        params = parse_qs(url.query, keep_blank_values=True)
        host = self.headers.get("X-Original-Host", "")
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        if raw and "application/x-www-form-urlencoded" in (self.headers.get("Content-Type") or ""):
            for k, v in parse_qs(raw.decode("utf-8"), keep_blank_values=True).items():
                params.setdefault(k, []).extend(v)
        request = Request(self.headers, raw, params)
        query = {k: v[-1] for k, v in params.items()}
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
        headers = {}
        if isinstance(body, Raw):
            data, content_type, headers = bytes(body), body.content_type, body.headers
        elif isinstance(body, Image):
            data, content_type = bytes(body), "image/png"
        elif isinstance(body, str):
            data, content_type = body.encode("utf-8"), "text/plain;charset=utf-8"
        else:
            data, content_type = json.dumps(body).encode("utf-8"), "application/json;charset=utf-8"
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        for name, value in headers.items():
            self.send_header(name, value)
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
    parser.add_argument("--pairing-expiry", type=int, default=600, help="seconds a pairing session waits")
    parser.add_argument("--expired-accounts", action="store_true", help="debrid accounts' paid time has ended")
    args = parser.parse_args()
    if args.expired_accounts:
        expire_accounts()
    TRAKT_SETTINGS["code_expiry"] = args.trakt_code_expiry
    QR_PAIRING_SETTINGS["expiry"] = args.pairing_expiry
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"listening on http://127.0.0.1:{server.server_address[1]}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
