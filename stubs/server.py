#!/usr/bin/env python3
"""Stand-in for the web services the app calls, for runs and tests. Not part of the app.

The app's HTTP clients reach this server when the system property welsaza.apiHost names it
(network/ApiHostInterceptor.kt): each request keeps the service's own path and query and carries
the service's host in the X-Original-Host header. Replies are computed from the data files in
stubs/data/ and from each request (searches filter the data, details look it up, the debrid
services check the key they issued and list the account's downloads from debrid.json).

Pairing: the status endpoints of the pairing service answer "pending" for a session until its
pairing page (the URL the app shows as a QR code) has been opened on this server, then "success"
with the account's credentials, e.g.
    curl -H 'X-Original-Host: www.welsaza.tv' 'http://127.0.0.1:8089/pair/realdebrid?session_id=<id>'

    python3 stubs/server.py --port 8089

With --port 0 a free port is chosen. Once the server is ready it prints one line,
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
# The request being answered on this thread: its headers and every query/form value as a list.
current = threading.local()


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


# ── Debrid services and their pairing service ───────────────────────────────
# Each account in debrid.json holds the key its service issued; refreshed tokens are issued here
# and kept for the server's life. A pairing session is pending until its pairing page (the QR
# code's URL) has been opened, then its status hands out the account's credentials.
DEBRID = load("debrid.json")
ISSUED = {name: {DEBRID[name]["api_key"]} for name in ("realdebrid", "premiumize", "torbox", "alldebrid")}
PAIRED = set()  # (service, session_id)


def bearer(service):
    """The request's bearer token when the service issued it, else None."""
    auth = current.headers.get("Authorization") or ""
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


# Real-Debrid (api.real-debrid.com/rest/1.0)
RD = "api.real-debrid.com"
RD_BASE = "/rest/1.0"


def rd_auth():
    if not bearer("realdebrid"):
        raise Reply(401, {"error": "bad_token", "error_code": 8})


def rd_page(items, query):
    page, limit = int(query.get("page") or 1), int(query.get("limit") or 50)
    return items[(page - 1) * limit:page * limit]


@route(RD, "GET", RD_BASE + r"/user")
def rd_user(query, match):
    rd_auth()
    return DEBRID["realdebrid"]["user"]


@route(RD, "GET", RD_BASE + r"/torrents")
def rd_torrents(query, match):
    rd_auth()
    torrents = [{k: t[k] for k in ("id", "filename", "status", "added", "links")}
                for t in DEBRID["realdebrid"]["torrents"]]
    return rd_page(torrents, query)


@route(RD, "GET", RD_BASE + r"/torrents/info/(\w+)")
def rd_torrent_info(query, match):
    rd_auth()
    torrent = next((t for t in DEBRID["realdebrid"]["torrents"] if t["id"] == match.group(1)), None)
    if torrent is None:
        raise Reply(404, {"error": "unknown_ressource", "error_code": 7})
    return torrent


@route(RD, "GET", RD_BASE + r"/downloads")
def rd_downloads(query, match):
    rd_auth()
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
def rd_unrestrict(query, match):
    rd_auth()
    link = query.get("link")
    for hoster_link, filename, size in rd_hoster_files():
        if hoster_link == link:
            file_id = link.rstrip("/").rsplit("/", 1)[-1]
            return {"id": file_id, "filename": filename, "mimeType": "video/x-matroska" if filename.endswith(".mkv")
                    else "video/mp4", "filesize": size, "link": link, "host": "real-debrid.com", "chunks": 32,
                    "crc": 1, "download": f"https://download.real-debrid.com/d/{file_id}/{filename}", "streamable": 1}
    raise Reply(503, {"error": "unavailable_file", "error_code": 19})


@route(RD, "DELETE", RD_BASE + r"/torrents/delete/(\w+)")
def rd_delete(query, match):
    rd_auth()
    torrents = DEBRID["realdebrid"]["torrents"]
    torrent = next((t for t in torrents if t["id"] == match.group(1)), None)
    if torrent is None:
        raise Reply(404, {"error": "unknown_ressource", "error_code": 7})
    torrents.remove(torrent)
    return None


@route(RD, "POST", r"/oauth/v2/token")
def rd_token(query, match):
    account = DEBRID["realdebrid"]
    if (query.get("client_id"), query.get("client_secret")) != (account["client_id"], account["client_secret"]):
        raise Reply(400, {"error": "invalid_client"})
    if query.get("code") != account["refresh_token"]:
        raise Reply(400, {"error": "invalid_grant"})
    return {"access_token": issue_token("realdebrid"), "expires_in": 3600, "token_type": "Bearer",
            "refresh_token": account["refresh_token"]}


# Premiumize (www.premiumize.me/api)
PM = "www.premiumize.me"


def pm_auth():
    if not bearer("premiumize"):
        raise Reply(401, {"status": "error", "message": "Not logged in."})


def pm_item(item):
    link = f"https://energycdn.premiumize.me/dl/{item['id']}/{item['name']}"
    video = item["mime_type"].startswith("video/")
    return {"id": item["id"], "name": item["name"], "type": "file", "size": item["size"],
            "created_at": item["created_at"], "mime_type": item["mime_type"], "link": link,
            "stream_link": link if video else None, "transcode_status": "finished" if video else "not_applicable"}


@route(PM, "GET", r"/api/account/info")
def pm_account(query, match):
    pm_auth()
    return dict({"status": "success"}, **DEBRID["premiumize"]["account"])


@route(PM, "GET", r"/api/item/listall")
def pm_listall(query, match):
    pm_auth()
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
def pm_folder_list(query, match):
    pm_auth()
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
def pm_item_details(query, match):
    pm_auth()
    item = next((i for i in DEBRID["premiumize"]["items"] if i["id"] == query.get("id")), None)
    if item is None:
        return {"status": "error", "message": "Item not found"}
    return dict(pm_item(item), status="success", folder_id=item["folder_id"])


@route(PM, "POST", r"/token")
def pm_token(query, match):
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


def tb_auth(token=None):
    if not (bearer("torbox") if token is None else token in ISSUED["torbox"]):
        raise Reply(403, {"success": False, "error": "BAD_TOKEN", "detail": "Invalid API token.", "data": None})


@route(TB, "GET", TB_BASE + r"/user/me")
def tb_user(query, match):
    tb_auth()
    return {"success": True, "error": None, "detail": "User data retrieved.", "data": DEBRID["torbox"]["user"]}


@route(TB, "GET", TB_BASE + r"/(torrents|usenet|webdl)/mylist")
def tb_mylist(query, match):
    tb_auth()
    offset, limit = int(query.get("offset") or 0), int(query.get("limit") or 1000)
    downloads = DEBRID["torbox"][TB_KINDS[match.group(1)][0]][offset:offset + limit]
    return {"success": True, "error": None, "detail": "Downloads retrieved.", "data": downloads}


@route(TB, "GET", TB_BASE + r"/(torrents|usenet|webdl)/requestdl")
def tb_requestdl(query, match):
    kind, id_param = TB_KINDS[match.group(1)]
    tb_auth(query.get("token"))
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
    return ad_ok({"user": DEBRID["alldebrid"]["user"]})


@route(AD, "POST", r"/v4\.1/magnet/status")
def ad_magnet_status(query, match):
    ad_auth(query)
    magnets = [{k: v for k, v in m.items() if k != "files"} for m in DEBRID["alldebrid"]["magnets"]
               if not query.get("id") or str(m["id"]) == query["id"]]
    return ad_ok({"magnets": magnets})


@route(AD, "POST", r"/v4/magnet/files")
def ad_magnet_files(query, match):
    ad_auth(query)
    wanted = current.params.get("id[]") or []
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


# ── HTTP ─────────────────────────────────────────────────────────────────────
class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def handle_method(self, method):
        url = urlsplit(self.path)
        params = parse_qs(url.query, keep_blank_values=True)
        host = self.headers.get("X-Original-Host", "")
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            body = self.rfile.read(length)
            if "application/x-www-form-urlencoded" in (self.headers.get("Content-Type") or ""):
                for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items():
                    params.setdefault(k, []).extend(v)
        query = {k: v[-1] for k, v in params.items()}
        current.headers, current.params = self.headers, params
        status, body = 404, {"error": f"no stand-in for {method} {host}{url.path}"}
        for r_host, r_method, pattern, handler in ROUTES:
            match = pattern.match(url.path)
            if r_host == host and r_method == method and match:
                try:
                    status, body = 200, handler(query, match)
                except Reply as reply:
                    status, body = reply.status, reply.body
                break
        if isinstance(body, Image):
            data, content_type = bytes(body), "image/png"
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
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"listening on http://127.0.0.1:{server.server_address[1]}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
