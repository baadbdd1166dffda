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
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")


def load(name):
    with open(os.path.join(DATA_DIR, name), encoding="utf-8") as f:
        return json.load(f)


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
MOVIE_APPENDABLE = ("release_dates", "credits")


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
        data = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json;charset=utf-8")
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
