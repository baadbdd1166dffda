#!/usr/bin/env python3
"""Stand-in for the web services the app calls, for runs and tests. Not part of the app.

The app's HTTP clients reach this server when the system property welsaza.apiHost names it
(network/ApiHostInterceptor.kt): each request keeps the service's own path and query and carries
the service's host in the X-Original-Host header. Replies are computed from the data files in
stubs/data/ and from each request (searches filter the data, details look it up).

    python3 stubs/server.py --port 8089

With --port 0 a free port is chosen. Once the server is ready it prints one line,
"listening on http://127.0.0.1:<port>". Python 3 standard library only.
"""
import argparse
import json
import os
import re
import struct
import sys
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


# ── HTTP ─────────────────────────────────────────────────────────────────────
class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def handle_method(self, method):
        url = urlsplit(self.path)
        query = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        host = self.headers.get("X-Original-Host", "")
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            self.rfile.read(length)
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
