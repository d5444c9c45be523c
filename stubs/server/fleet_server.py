#!/usr/bin/env python3
# Fleet server stand-in: a small working replacement for the app's backend servers (SSO sites
# lookup, fleet API, driver API), answering over HTTPS from stubs/server/data.json and keeping
# changes in memory. Started by stubs/server/run.sh; POST /__reset reloads the data file.
import base64
import binascii
import copy
import json
import os
import re
import secrets
import ssl
import sys
import threading
import time
import traceback
from http import HTTPStatus
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

HERE = Path(__file__).resolve().parent
ROOT = HERE.parent.parent
DATA_FILE = Path(os.environ.get("FLEET_DATA", HERE / "data.json"))
CERT_DIR = Path(os.environ.get("FLEET_CERT_DIR", ROOT / "target" / "server"))

# Record fields that are never sent.
PRIVATE_FIELDS = {"password", "site"}
USER_FIELDS = ("first_name", "last_name", "email", "timezone", "distance_units", "mobile_phone",
               "volume_units", "privacy_policy", "terms_policy")
DISTANCE_UNITS = ("miles", "kilometers")
BATTERY_TYPES = ("12VLA", "12VLI", "6VLA")


def log(message):
    print(time.strftime("%H:%M:%S ") + message, file=sys.stderr, flush=True)


def bare_host(url):
    """The host of a site's api_url or of a Host header: no scheme, port or trailing slash."""
    host = (url or "").lower().replace("https://", "").replace("http://", "").strip("/")
    host = host.split("/")[0]
    return host.split("]")[0] + "]" if host.startswith("[") else host.rsplit(":", 1)[0]


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status
        self.message = message


class Store:
    """The data file's content plus the issued tokens; every access holds lock."""

    def __init__(self, path):
        self.path = path
        self.lock = threading.RLock()
        self.reset()

    def reset(self):
        with self.lock:
            with open(self.path, encoding="utf-8") as f:
                self.data = json.load(f)
            self.tokens = {}

    def table(self, name):
        return self.data.setdefault(name, [])

    def find(self, name, id_):
        return next((r for r in self.table(name) if r.get("id") == id_), None)

    def site(self, account_id):
        return next((s for s in self.table("sites") if s.get("account_id") == account_id), None)

    def site_hosts(self):
        return {bare_host(s.get("api_url")) for s in self.table("sites")}

    def site_host_of(self, record):
        site = self.site(record.get("site"))
        return bare_host(site.get("api_url")) if site else None

    def accounts(self, email):
        """User and driver records of this email, any letter case."""
        email = (email or "").strip().lower()
        return [r for name in ("users", "drivers") for r in self.table(name)
                if (r.get("email") or "").lower() == email]

    def login(self, table, email, password, host):
        """The record of table matching the credentials on host, and a new token for it."""
        email = (email or "").strip().lower()
        records = [r for r in self.table(table) if (r.get("email") or "").lower() == email]
        # On a site's API host only that site's accounts can log in.
        if host in self.site_hosts():
            records = [r for r in records if self.site_host_of(r) == host]
        if not records:
            raise ApiError(404, "No account found for this email address")
        record = next((r for r in records if r.get("password") == password), None)
        if record is None:
            raise ApiError(403, "Incorrect email or password")
        token = secrets.token_hex(20)
        self.tokens[token] = {"table": table, "id": record["id"], "host": host}
        return token, record

    def session(self, token, host, table):
        """The record the token was issued for, if it may be used on host."""
        entry = self.tokens.get(token)
        if entry is None or entry["table"] != table:
            return None
        hosts = self.site_hosts()
        if host in hosts and entry["host"] in hosts and host != entry["host"]:
            return None
        return self.find(table, entry["id"])

    def public(self, record):
        return {k: copy.deepcopy(v) for k, v in record.items()
                if k not in PRIVATE_FIELDS and not k.startswith("_")}

    def public_user(self, user):
        out = self.public(user)
        customer = self.find("customers", user.get("customer_id"))
        if customer is not None:
            out["customer"] = self.public(customer)
        return out


STORE = None


class Request:
    def __init__(self, method, host, path, query, body, headers):
        self.method = method
        self.host = host
        self.path = path
        self.query = query
        self.body = body
        self.headers = headers
        self.account = None


# (method, compiled path pattern, auth table or None, handler); handlers take (request, **groups)
# and return a dict that becomes the response body with status 200.
ROUTES = []


def route(method, pattern, auth=None):
    def register(handler):
        ROUTES.append((method, re.compile(pattern + r"\Z"), auth, handler))
        return handler
    return register


def authenticate(request, table):
    header = request.headers.get("Authorization") or ""
    if not header.startswith("Basic "):
        raise ApiError(401, "Authentication required")
    try:
        token = base64.b64decode(header[6:].strip(), validate=True).decode("utf-8").split(":", 1)[0]
    except (binascii.Error, UnicodeDecodeError):
        raise ApiError(401, "Authentication required")
    account = STORE.session(token, request.host, table)
    if account is None:
        raise ApiError(403, "Invalid or expired token")
    return account


def field(body, name, kind=str, required=True):
    value = body.get(name)
    if value is None or (kind is str and value == ""):
        if required:
            raise ApiError(400, "Missing field: " + name)
        return None
    if not isinstance(value, kind) or (kind is not bool and isinstance(value, bool)):
        raise ApiError(422, "Invalid field: " + name)
    return value


# ---- Stand-in housekeeping

@route("POST", "__reset")
def reset(request):
    STORE.reset()
    return {"reset": True}


@route("GET", "__ping")
def ping(request):
    return {"ping": "pong"}


# ---- SSO: sites lookup by email

@route("GET", "v1/sites")
def get_sites(request):
    email = (request.query.get("email") or [""])[0].strip()
    if not email:
        raise ApiError(400, "Missing field: email")
    sites = []
    for account in STORE.accounts(email):
        site = STORE.site(account.get("site"))
        if site is not None and site not in sites:
            sites.append(site)
    if not sites:
        raise ApiError(404, "No sites found for this email address")
    return {"data": {"site_accounts": [STORE.public(s) for s in sites]}}


# ---- Fleet API: auth and users

@route("POST", "v1/auth/login")
def login(request):
    token, user = STORE.login("users", field(request.body, "email"), field(request.body, "password"),
                              request.host)
    request.account = user
    # The push token the app sends is kept (never sent back) for the pushed alerts.
    if request.body.get("fcm_token"):
        user["_fcm_token"] = request.body["fcm_token"]
    return {"auth": {"token": token}, "user": STORE.public_user(user)}


def visible_user(request, id_):
    user = STORE.find("users", int(id_))
    me = request.account
    same_customer = (user is not None and me.get("type") == "CustomerSuper"
                     and me.get("customer_id") is not None
                     and user.get("customer_id") == me.get("customer_id"))
    if user is None or (user is not me and not same_customer):
        raise ApiError(404, "User not found")
    return user


@route("GET", r"v1/users/(?P<id_>\d+)", auth="users")
def get_user(request, id_):
    return {"user": STORE.public_user(visible_user(request, id_))}


@route("PUT", r"v1/users/(?P<id_>\d+)", auth="users")
def update_user(request, id_):
    user = visible_user(request, id_)
    changes = {}
    for name in USER_FIELDS:
        if name in request.body:
            changes[name] = field(request.body, name, required=False)
    if "email" in changes and "@" not in (changes["email"] or ""):
        raise ApiError(422, "Invalid field: email")
    if "distance_units" in changes and changes["distance_units"] not in DISTANCE_UNITS:
        raise ApiError(422, "distance_units must be miles or kilometers")
    user.update(changes)
    return {"user": STORE.public_user(user)}


@route("PUT", r"v1/users/(?P<id_>\d+)/update-password", auth="users")
def update_password(request, id_):
    user = visible_user(request, id_)
    if field(request.body, "current_pwd") != user.get("password"):
        raise ApiError(403, "The current password is incorrect")
    new = field(request.body, "new_pwd")
    if len(new) < 6:
        raise ApiError(422, "The new password must have at least 6 characters")
    user["password"] = new
    return {"user": STORE.public_user(user)}


# ---- Fleet API: vehicles

def customer_vehicles(account):
    customer_id = account.get("customer_id")
    return sorted((v for v in STORE.table("vehicles")
                   if customer_id is not None and v.get("customer_id") == customer_id),
                  key=lambda v: v["id"])


def own_vehicle(request, id_, vehicles=None):
    """Vehicle id_ among vehicles, by default the account's customer's; else not found."""
    vehicles = customer_vehicles(request.account) if vehicles is None else vehicles
    vehicle = next((v for v in vehicles if v["id"] == int(id_)), None)
    if vehicle is None:
        raise ApiError(404, "Vehicle not found")
    return vehicle


def positive_int(request, name, default):
    value = (request.query.get(name) or [str(default)])[0]
    if not value.isdigit() or int(value) < 1:
        raise ApiError(422, "Invalid parameter: " + name)
    return int(value)


def user_or_driver(request):
    """Sets the request's account from a user session, else from a driver session; gives its table."""
    try:
        request.account = authenticate(request, "users")
        return "users"
    except ApiError:
        request.account = authenticate(request, "drivers")
        return "drivers"


def readable_vehicles(request):
    """A user's customer's vehicles, or a driver's own: the app reads the fleet paths in driver mode too."""
    if user_or_driver(request) == "drivers":
        return [driver_vehicle(request)]
    return customer_vehicles(request.account)


@route("GET", "v1/vehicles")
def get_vehicles(request):
    vehicles = readable_vehicles(request)
    limit = positive_int(request, "limit", 50)
    page = positive_int(request, "page", 1)
    items = vehicles[(page - 1) * limit:page * limit]
    return {"vehicles": [STORE.public(v) for v in items],
            "meta": {"total_items": len(vehicles), "item_count": len(items),
                     "total_pages": max(1, -(-len(vehicles) // limit)), "current_page": page}}


@route("GET", r"v1/vehicles/(?P<id_>\d+)")
def get_vehicle(request, id_):
    return {"vehicle": STORE.public(own_vehicle(request, id_, readable_vehicles(request)))}


@route("PUT", r"v1/vehicles/(?P<id_>\d+)", auth="users")
def update_vehicle(request, id_):
    vehicle = own_vehicle(request, id_)
    body = request.body
    changes = {}
    if "odometer" in body:
        odometer = field(body, "odometer", (int, float))
        if odometer < 0:
            raise ApiError(422, "Invalid field: odometer")
        changes["odometer"] = float(odometer)
    if "battery_type" in body:
        battery = field(body, "battery_type", required=False)
        if battery is not None and battery.upper() not in BATTERY_TYPES:
            raise ApiError(422, "Invalid field: battery_type")
        changes["battery_type"] = battery.upper() if battery else None
    for name in ("zero_speed_mode_enabled", "privacy_mode_enabled"):
        if name in body:
            changes[name] = field(body, name, bool)
    vehicle.update(changes)
    return {"vehicle": STORE.public(vehicle)}


# ---- Driver API

@route("POST", "api/v1/auth/login")
def driver_login(request):
    token, driver = STORE.login("drivers", field(request.body, "email"),
                                field(request.body, "password"), request.host)
    request.account = driver
    return {"data": {"auth": {"token": token}, "driver": STORE.public(driver)}}


# ---- Journeys (fleet API, driver API and the driver-score host)
#
# Journeys live in data.json under "journeys": "_day" is the number of days before today, "_start"
# the local start time "HH:MM" and "_minutes" the duration, so the data keeps the same shape
# whatever the date; "_route" holds the [lat, lng] points the positions are drawn along, and
# "_score" the driving-behaviour figures.

DRIVER_SCORE_HOST = "driver-style-api.example"


def journey_times(record):
    day = time.localtime(time.time() - record.get("_day", 0) * 86400)
    hours, minutes = (int(x) for x in record.get("_start", "08:00").split(":"))
    start = int(time.mktime((day.tm_year, day.tm_mon, day.tm_mday, hours, minutes, 0, 0, 0, -1)))
    return start, start + record.get("_minutes", 30) * 60


def journey_positions(record, start, end):
    route = record.get("_route") or [[record.get("start_lat"), record.get("start_lng")],
                                     [record.get("end_lat"), record.get("end_lng")]]
    steps = max(1, len(route) - 1)
    positions = []
    for i, (lat, lng) in enumerate(route):
        moving = 0 < i < len(route) - 1
        positions.append({"vehicle_id": record["vehicle_id"], "customer_id": record["customer_id"],
                          "timestamp": start + (end - start) * i // steps, "driver_id": record.get("driver_id"),
                          "health_check_id": 0, "state": "MOV" if moving else "PRK", "gps_type": 3,
                          "gps_satellites": 10, "lat": lat, "lng": lng, "accuracy": 5,
                          "speed": record.get("average_speed", 0.0) if moving else 0.0,
                          "ignition": True, "engine": 1, "cell_data": "", "hdop": 1.0, "bearing": 90,
                          "address": record.get("end_address") if i == len(route) - 1
                          else record.get("start_address") if i == 0 else None,
                          "aux_0_value": 0, "aux_1_value": 0, "aux_2_value": 0, "aux_3_value": 0})
    return positions


def journey_public(record, positions=False):
    out = STORE.public(record)
    out["start_time"], out["end_time"] = journey_times(record)
    if positions:
        out["positions"] = journey_positions(record, out["start_time"], out["end_time"])
        vehicle = STORE.find("vehicles", record["vehicle_id"])
        if vehicle is not None:
            out["vehicle"] = STORE.public(vehicle)
    return out


def journeys_of(vehicle_ids):
    return sorted((journey_public(j) for j in STORE.table("journeys") if j.get("vehicle_id") in vehicle_ids),
                  key=lambda j: j["start_time"], reverse=True)


def time_param(request, name):
    value = (request.query.get(name) or [""])[0]
    if not value.lstrip("-").isdigit():
        raise ApiError(422, "Invalid parameter: " + name)
    return int(value)


def in_range(journeys, request):
    # The app sends its local clock's times as if they were UTC (its dates' "utc"): they are read
    # back in the stand-in's zone.
    start, end = (int(time.mktime(time.gmtime(time_param(request, name)))) for name in ("from", "to"))
    return [j for j in journeys if j["start_time"] <= end and j["end_time"] >= start]


def journey_page(request, items):
    """Page 0 and 1 are both the first page."""
    value = (request.query.get("page") or ["1"])[0]
    page = max(1, int(value)) if value.isdigit() else 1
    limit = positive_int(request, "limit", 100)
    return page, limit, items[(page - 1) * limit:page * limit]


def paged_journeys(request, journeys):
    page, limit, items = journey_page(request, in_range(journeys, request))
    total = len(in_range(journeys, request))
    return {"data": items, "meta": {"total_items": total, "item_count": len(items),
                                    "total_pages": max(1, -(-total // limit)), "current_page": page}}


def journey_between(journeys, start, end):
    journey = next((j for j in journeys if j["start_time"] >= int(start) and j["end_time"] <= int(end)), None)
    if journey is None:
        raise ApiError(404, "Journey not found")
    record = next(r for r in STORE.table("journeys")
                  if r.get("id") == journey.get("id") and r.get("vehicle_id") == journey["vehicle_id"])
    return journey_public(record, positions=True)


def calendar_days(journeys, year, month):
    days = {}
    for j in journeys:
        day = time.localtime(j["start_time"])
        if day.tm_year == int(year) and day.tm_mon == int(month):
            key = time.strftime("%Y-%m-%d", day)
            days[key] = days.get(key, 0) + 1
    return [{"date": d, "count": c} for d, c in sorted(days.items())]


@route("GET", "v1/journeys", auth="users")
def get_journeys(request):
    ids = [v["id"] for v in customer_vehicles(request.account)]
    return {"vehicle_journeys": paged_journeys(request, journeys_of(ids))}


@route("GET", r"v1/vehicles/(?P<id_>\d+)/journeys", auth="users")
def get_vehicle_journeys(request, id_):
    return {"vehicle_journeys": paged_journeys(request, journeys_of([own_vehicle(request, id_)["id"]]))}


@route("GET", r"v1/vehicles/(?P<id_>\d+)/journeys/(?P<start>\d+)/(?P<end>\d+)", auth="users")
def get_vehicle_journey(request, id_, start, end):
    return {"vehicle_journey": journey_between(journeys_of([own_vehicle(request, id_)["id"]]), start, end)}


@route("GET", r"v1/journeys/calendar/(?P<year>\d{4})/(?P<month>\d{1,2})", auth="users")
def get_journey_calendar(request, year, month):
    ids = [v["id"] for v in customer_vehicles(request.account)]
    return {"vehicle_journey_calendar": calendar_days(journeys_of(ids), year, month)}


def driver_journeys(request):
    return journeys_of([request.account.get("vehicle_id")])


def score_claims(request):
    """The driver-score host takes a JWT (HS256, with payload.user_id and api_key) as the Basic user
    name; its signature is not checked."""
    header = request.headers.get("Authorization") or ""
    try:
        token = base64.b64decode(header[6:].strip(), validate=True).decode("utf-8").split(":", 1)[0]
        parts = token.split(".")
        decode = lambda part: json.loads(base64.urlsafe_b64decode(part + "=" * (-len(part) % 4)))
        head, claims = decode(parts[0]), decode(parts[1])
        valid = (header.startswith("Basic ") and len(parts) == 3 and parts[2] and head.get("alg") == "HS256"
                 and claims.get("payload", {}).get("api_key") and claims["payload"].get("user_id"))
    except (ValueError, IndexError, AttributeError, binascii.Error, UnicodeDecodeError):
        valid = False
    if not valid:
        raise ApiError(401, "A signed token with user and key is required")
    user = STORE.find("users", claims["payload"]["user_id"])
    if user is None:
        raise ApiError(403, "Unknown user")
    request.account = user
    return claims


def score_figures(journeys):
    figures = [j.get("_score") or {} for j in journeys]
    out = {}
    for kind in ("acc", "dec"):
        for band in range(1, 6):
            key = "total_%s_severity_%d" % (kind, band)
            out[key] = sum(f.get(key, 0) for f in figures)
    out["idling"] = {"band_%d" % b: sum(f.get("idling", {}).get("band_%d" % b, 0) for f in figures)
                     for b in range(1, 6)}
    scores = [f["score"] for f in figures if "score" in f]
    out["score"] = round(sum(scores) / len(scores), 1) if scores else 0.0
    return out


def score_summary(journeys):
    return {"journey_count": len(journeys),
            "total_journey_time_seconds": sum(j["end_time"] - j["start_time"] for j in journeys),
            "total_distance": round(sum(j.get("distance") or 0 for j in journeys), 1),
            "max_top_speed": max([j.get("top_speed") or 0 for j in journeys] or [0]),
            "longest_idle_seconds": max([j.get("longest_idle_time") or 0 for j in journeys] or [0]),
            "total_idle_seconds": sum(j.get("total_idle_time") or 0 for j in journeys)}


def score_driver(journeys):
    driver_id = next((j.get("driver_id") for j in journeys if j.get("driver_id")), None)
    driver = STORE.find("drivers", driver_id) if driver_id else None
    return driver_id, ("%s %s" % (driver["first_name"], driver["last_name"])) if driver else None


def with_score(journey):
    record = next(r for r in STORE.table("journeys")
                  if r.get("id") == journey.get("id") and r.get("vehicle_id") == journey["vehicle_id"])
    return dict(journey, _score=record.get("_score") or {})


@route("GET", "api/v1/journeys")
def get_driver_or_score_journeys(request):
    if request.host == DRIVER_SCORE_HOST:
        score_claims(request)
        scores = []
        for vehicle in customer_vehicles(request.account):
            journeys = [with_score(j) for j in in_range(journeys_of([vehicle["id"]]), request)]
            if not journeys:
                continue
            driver_id, driver_name = score_driver(journeys)
            scores.append(dict(score_figures(journeys), vehicle_id=vehicle["id"],
                               vehicle_registration=vehicle.get("registration"), vehicle_alias=vehicle.get("alias"),
                               driver_id=driver_id, driver_name=driver_name, groups=[],
                               behaviour_summary=score_summary(journeys)))
        page, limit, items = journey_page(request, scores)
        # This host's meta gives the item total and the page size, not a page count.
        return {"data": {"aggregated_scores": {"data": items,
                                               "meta": {"page": page, "limit": limit, "total": len(scores)}}}}
    request.account = authenticate(request, "drivers")
    return {"data": {"journeys": paged_journeys(request, driver_journeys(request))}}


@route("GET", r"api/v1/vehicles/(?P<id_>\d+)")
def get_score_vehicle(request, id_):
    if request.host != DRIVER_SCORE_HOST:
        raise ApiError(404, "Not found: /" + request.path)
    score_claims(request)
    vehicle = own_vehicle(request, id_)
    journeys = [with_score(j) for j in in_range(journeys_of([vehicle["id"]]), request)]
    driver_id, driver_name = score_driver(journeys)
    rows = [dict(score_figures([j]), start_time=j["start_time"], end_time=j["end_time"],
                 distance=j.get("distance"), duration=j["end_time"] - j["start_time"],
                 longest_idle_seconds=j.get("longest_idle_time"), max_top_speed=j.get("top_speed"))
            for j in journeys]
    page, limit, items = journey_page(request, rows)
    return {"data": {"journeys": {"data": items,
                                  "meta": {"total_items": len(rows), "item_count": len(items),
                                           "total_pages": max(1, -(-len(rows) // limit)), "current_page": page}},
                     "summary": dict(score_summary(journeys), score=score_figures(journeys)["score"]),
                     "vehicle": {"vehicle_id": vehicle["id"], "reg": vehicle.get("registration"),
                                 "alias": vehicle.get("alias"), "unit_id": vehicle.get("unit_id"),
                                 "driver_id": driver_id, "driver_name": driver_name}}}


@route("GET", r"api/v1/journeys/(?P<start>\d+)/(?P<end>\d+)", auth="drivers")
def get_driver_journey(request, start, end):
    return {"data": {"journey": journey_between(driver_journeys(request), start, end)}}


@route("GET", r"api/v1/journeys/calendar/(?P<year>\d{4})/(?P<month>\d{1,2})", auth="drivers")
def get_driver_journey_calendar(request, year, month):
    return {"data": {"days": calendar_days(driver_journeys(request), year, month)}}


@route("GET", "api/v1/stats", auth="drivers")
def get_driver_stats(request):
    now = time.localtime()
    month_start = int(time.mktime((now.tm_year, now.tm_mon, 1, 0, 0, 0, 0, 0, -1)))
    journeys = [with_score(j) for j in driver_journeys(request) if j["start_time"] >= month_start]
    score = int(score_figures(journeys)["score"])
    return {"data": {"stats": {"score": score, "current_month": {
        "score": score, "journey_count": len(journeys),
        "journey_time_seconds": sum(j["end_time"] - j["start_time"] for j in journeys)}}}}


# ---- Home map and vehicles: vehicle settings, commands, modes, geocoding, driver vehicle

MODES = ("garage", "transport")


def vehicle_answer(vehicle):
    return {"vehicle": STORE.public(vehicle)}


@route("PUT", r"v1/vehicles/(?P<id_>\d+)/gsense", auth="users")
def update_gsense(request, id_):
    vehicle = own_vehicle(request, id_)
    value = field(request.body, "g_sense")
    if value not in ("0", "1"):
        raise ApiError(422, "Invalid field: g_sense")
    vehicle["g_sense"] = int(value)
    vehicle["g_sense_number"] = field(request.body, "g_sense_number", required=False)
    return vehicle_answer(vehicle)


def command_type(request):
    kind = field(request.body, "type")
    if kind != "ewm":
        raise ApiError(422, "Invalid field: type")
    return kind.upper()


@route("PUT", r"v1/vehicles/(?P<id_>\d+)/command", auth="users")
def send_command(request, id_):
    """The command waits for the tracker: it stays pending until cancelled."""
    vehicle = own_vehicle(request, id_)
    name = command_type(request)
    status = field(request.body, "status", bool)
    number = field(request.body, "sms_number", required=False)
    if status and not (number or vehicle.get("sms_number")):
        raise ApiError(422, "Missing field: sms_number")
    vehicle["ewm_enabled"] = status
    if number:
        vehicle["sms_number"] = number
    commands = [c for c in vehicle.get("pending_commands") or [] if c.get("name") != name]
    vehicle["pending_commands"] = commands + [{"id": len(commands) + 1, "name": name, "pending": True}]
    return vehicle_answer(vehicle)


@route("PUT", r"v1/vehicles/(?P<id_>\d+)/command/cancel", auth="users")
def cancel_command(request, id_):
    vehicle = own_vehicle(request, id_)
    name = command_type(request)
    commands = vehicle.get("pending_commands") or []
    if not any(c.get("name") == name and c.get("pending") for c in commands):
        raise ApiError(409, "No pending command to cancel")
    vehicle["pending_commands"] = [c for c in commands if c.get("name") != name]
    vehicle["ewm_enabled"] = not vehicle.get("ewm_enabled")
    return vehicle_answer(vehicle)


@route("PUT", r"v1/vehicles/(?P<id_>\d+)/modes", auth="users")
def update_modes(request, id_):
    vehicle = own_vehicle(request, id_)
    body = request.body
    changes = {}
    for mode in MODES:
        begin, end = "%s_mode_begin" % mode, "%s_mode_end" % mode
        if begin in body or end in body:
            start, finish = field(body, begin, int), field(body, end, int)
            if start > finish:
                raise ApiError(422, "The mode must not end before it begins")
            changes[begin], changes[end] = start, finish
        if body.get("clear_%s_mode" % mode) is True:
            changes[begin], changes[end] = None, None
    if not changes:
        raise ApiError(422, "No mode to change")
    vehicle.update(changes)
    return vehicle_answer(vehicle)


@route("PUT", r"v1/vehicles/(?P<id_>\d+)/no-alerts/enable", auth="users")
def enable_no_alerts(request, id_):
    vehicle = own_vehicle(request, id_)
    start, end = field(request.body, "start", int), field(request.body, "end", int)
    if start > end:
        raise ApiError(422, "No alerts must not end before it begins")
    vehicle["no_alert_start"], vehicle["no_alert_end"] = start, end
    return vehicle_answer(vehicle)


@route("PUT", r"v1/vehicles/(?P<id_>\d+)/no-alerts/disable", auth="users")
def disable_no_alerts(request, id_):
    vehicle = own_vehicle(request, id_)
    vehicle["no_alert_start"], vehicle["no_alert_end"] = None, None
    return vehicle_answer(vehicle)


def immobiliser_of(vehicle):
    if not vehicle.get("immobiliser"):
        raise ApiError(404, "This vehicle has no immobiliser")
    return {"immobiliser": {"state": vehicle.get("immobiliserState") == "Set",
                            "pendingCommand": bool(vehicle.get("_immobiliser_pending"))}}


@route("GET", r"v1/vehicles/(?P<id_>\d+)/immobiliser/state", auth="users")
def get_immobiliser_state(request, id_):
    return immobiliser_of(own_vehicle(request, id_))


@route("PUT", r"v1/vehicles/(?P<id_>\d+)/immobiliser/state", auth="users")
def set_immobiliser_state(request, id_):
    """The tracker has not answered yet, so the new state is held as a pending command."""
    vehicle = own_vehicle(request, id_)
    state = field(request.body, "state", bool)
    immobiliser_of(vehicle)
    vehicle["immobiliserState"] = "Set" if state else "Unset"
    vehicle["_immobiliser_pending"] = True
    return immobiliser_of(vehicle)


@route("GET", "api/v1/geocode")
def geocode(request):
    """The nearest known place to the point, for users and drivers alike."""
    user_or_driver(request)
    try:
        lat, lng = float(request.query["lat"][0]), float(request.query["lng"][0])
    except (KeyError, ValueError):
        raise ApiError(422, "Invalid parameters: lat, lng")
    places = STORE.table("geocode_places")
    if not places:
        raise ApiError(404, "No address found")
    place = min(places, key=lambda p: (p["lat"] - lat) ** 2 + (p["lng"] - lng) ** 2)
    return {"address": {"formatted": place["formatted"]}}


def driver_vehicle(request):
    vehicle = STORE.find("vehicles", request.account.get("vehicle_id"))
    if vehicle is None:
        raise ApiError(404, "Vehicle not found")
    return vehicle


@route("GET", "api/v1/vehicles", auth="drivers")
def get_driver_vehicles(request):
    return {"data": {"vehicles": {"data": [STORE.public(driver_vehicle(request))]}}}


@route("GET", r"api/v1/vehicles/(?P<id_>\d+)/position", auth="drivers")
def get_driver_vehicle_position(request, id_):
    vehicle = driver_vehicle(request)
    if vehicle["id"] != int(id_):
        raise ApiError(404, "Vehicle not found")
    return {"data": {"position": copy.deepcopy(vehicle.get("latest_position"))}}


@route("PUT", r"api/v1/vehicles/(?P<id_>\d+)", auth="drivers")
def update_driver_vehicle(request, id_):
    vehicle = driver_vehicle(request)
    if vehicle["id"] != int(id_):
        raise ApiError(404, "Vehicle not found")
    vehicle["privacy_mode_enabled"] = field(request.body, "privacy_mode_enabled", bool)
    return {"data": {"vehicle": STORE.public(vehicle)}}


# ---- Crash detection: subscriptions and SMS verification (payments host, basic auth with a
# site's ratsId), activation and emergency alerts (crash-detection host, the subscription's token)

def rats_site(request):
    """The site whose ratsId is the request's basic-auth user."""
    header = request.headers.get("Authorization") or ""
    try:
        user = base64.b64decode(header[6:].strip(), validate=True).decode("utf-8").split(":", 1)[0]
    except (binascii.Error, UnicodeDecodeError):
        user = ""
    if not header.startswith("Basic ") or not user:
        raise ApiError(401, "Authentication required")
    site = next((s for s in STORE.table("sites") if s.get("ratsId") == user), None)
    if site is None:
        raise ApiError(403, "Invalid credentials")
    return site


def active_subscription(token):
    """The active subscription holding this crash-detection token, or None."""
    return next((s for s in STORE.table("rats_subscriptions") if token and s.get("active")
                 and (s.get("realsafe_info") or {}).get("realsafe_token") == token), None)


@route("GET", "api/v1/subscriptions")
def get_subscriptions(request):
    rats_site(request)
    user = (request.query.get("user") or [""])[0]
    package = (request.query.get("package") or [""])[0]
    active = (request.query.get("active") or [""])[0] == "true"
    return {"data": [copy.deepcopy(s) for s in STORE.table("rats_subscriptions")
                     if str(s.get("user")) == user and s.get("package") == package
                     and (s.get("active") or not active)]}


@route("POST", "__subscriptions")
def add_subscription(request):
    """Test seam: the billing that the stand-in does not do. Body: user, package, active."""
    subscription = {
        "id": len(STORE.table("rats_subscriptions")) + 1,
        "user": field(request.body, "user", int),
        "package": field(request.body, "package"),
        "active": request.body.get("active", True) is True,
        "realsafe_info": {"realsafe_token": secrets.token_hex(16)},
    }
    STORE.table("rats_subscriptions").append(subscription)
    return {"data": copy.deepcopy(subscription)}


@route("POST", "api/v1/sms/sendVerification")
def send_sms_verification(request):
    rats_site(request)
    phone = field(request.body, "phone")
    code = "%06d" % secrets.randbelow(1000000)
    STORE.data.setdefault("_sms_codes", {})[phone] = code
    log("SMS to %s: verification code %s" % (phone, code))
    return {"data": {"sent": True}}


@route("GET", "__sms")
def get_sms(request):
    """Test seam: the last code sent to a phone, as the person would read it."""
    phone = (request.query.get("phone") or [""])[0]
    code = STORE.data.get("_sms_codes", {}).get(phone)
    if code is None:
        raise ApiError(404, "No SMS sent to this phone")
    return {"data": {"phone": phone, "code": code}}


@route("POST", "api/v1/sms/verifyToken")
def verify_sms_token(request):
    rats_site(request)
    phone = field(request.body, "phone")
    code = field(request.body, "activationCode")
    codes = STORE.data.setdefault("_sms_codes", {})
    if codes.get(phone) != code:
        raise ApiError(422, "Invalid verification code")
    del codes[phone]
    return {"data": {"verified": True}}


@route("POST", "rst/v1/activate")
def rst_activate(request):
    if active_subscription(request.body.get("token")) is None:
        raise ApiError(401, "No active subscription for this token")
    return {"data": {"activated": True}}


@route("POST", "rst/v1/emergency")
def rst_emergency(request):
    if active_subscription(request.body.get("token")) is None:
        raise ApiError(401, "No active subscription for this token")
    alert = dict(copy.deepcopy(request.body), id=len(STORE.table("rst_emergency_alerts")) + 1,
                 received=int(time.time() * 1000))
    STORE.table("rst_emergency_alerts").append(alert)
    log("emergency alert %d%s for %s" % (alert["id"], " (test)" if alert.get("test") else "",
                                          alert.get("phone")))
    return {"data": {"received": True}}


@route("GET", "__emergency_alerts")
def get_emergency_alerts(request):
    """Test seam: the emergency alerts received."""
    return {"data": copy.deepcopy(STORE.table("rst_emergency_alerts"))}


# ---- Geofences and alerts, vehicle coupons, subscriptions and payments (fleet API)

ALERT_TYPES = ("GFENTRY", "GFEXIT", "GFV", "DRIVERID", "IGNITION", "SPEED", "VBL", "MWG", "BBF", "VPI",
               "IDLE", "RST", "MFR", "ENGINE", "IOV", "PHONECALLS", "AUXHIGH", "AUXLOW")
ALERT_FIELDS = ("name", "type", "level", "description", "geofence_id", "group_id", "vehicle_id", "email",
                "txt", "timezone", "engine_limit", "idle_limit") + tuple(
    "%s_%s" % (day, edge) for day in ("monday", "tuesday", "wednesday", "thursday", "friday", "saturday",
                                      "sunday") for edge in ("start", "end"))
BILLING_MONTHS = {"monthly": 1, "quarterly": 3, "yearly": 12}


def next_id(table):
    return max((r.get("id") or 0 for r in STORE.table(table)), default=0) + 1


def customer_records(table, account):
    return [r for r in STORE.table(table) if r.get("customer_id") == account.get("customer_id")]


def own_record(request, table, id_, what):
    record = next((r for r in customer_records(table, request.account) if r["id"] == int(id_)), None)
    if record is None:
        raise ApiError(404, what + " not found")
    return record


def customer_public(record):
    return {k: v for k, v in STORE.public(record).items() if k != "customer_id"}


@route("GET", "v1/geofences", auth="users")
def get_geofences(request):
    items = customer_records("geofences", request.account)[:positive_int(request, "limit", 50)]
    return {"geofences": [customer_public(g) for g in items]}


@route("POST", "v1/geofences", auth="users")
def create_geofence(request):
    body = request.body
    position = field(body, "position", dict)
    lat, lng = field(position, "lat", (int, float)), field(position, "lng", (int, float))
    radius = field(body, "radius", (int, float))
    if not (-90 <= lat <= 90 and -180 <= lng <= 180):
        raise ApiError(422, "Invalid field: position")
    if radius <= 0:
        raise ApiError(422, "Invalid field: radius")
    geofence = {"id": next_id("geofences"), "customer_id": request.account.get("customer_id"),
                "name": field(body, "name"), "type": field(body, "type", required=False) or "fixed",
                "lat": float(lat), "lng": float(lng), "radius": float(radius),
                "description": field(body, "description", required=False), "colour": None}
    STORE.table("geofences").append(geofence)
    return {"geofence": customer_public(geofence)}


def alert_changes(request):
    """The alert fields of the body, checked against the account's geofences, vehicles and groups."""
    changes = {name: request.body.get(name) for name in ALERT_FIELDS if name in request.body}
    if not (changes.get("name") or "").strip():
        raise ApiError(422, "Missing field: name")
    if (changes.get("type") or "").upper() not in ALERT_TYPES:
        raise ApiError(422, "Invalid field: type")
    if changes["type"].upper() in ("GFENTRY", "GFEXIT"):
        own_record(request, "geofences", changes.get("geofence_id") or 0, "Geofence")
    if changes.get("vehicle_id"):
        own_vehicle(request, changes["vehicle_id"])
    if changes.get("group_id") and STORE.find("vehicle_groups", changes["group_id"]) is None:
        raise ApiError(404, "Group not found")
    return changes


@route("GET", "v1/alerts", auth="users")
def get_alerts(request):
    items = customer_records("alerts", request.account)[:positive_int(request, "limit", 50)]
    return {"alerts": [customer_public(a) for a in items]}


@route("POST", "v1/alerts", auth="users")
def create_alert(request):
    alert = dict(alert_changes(request), id=next_id("alerts"),
                 customer_id=request.account.get("customer_id"))
    alert.setdefault("group_id", 0)
    alert.setdefault("vehicle_id", 0)
    STORE.table("alerts").append(alert)
    return {"alert": customer_public(alert)}


@route("PUT", r"v1/alerts/(?P<id_>\d+)", auth="users")
def update_alert(request, id_):
    alert = own_record(request, "alerts", id_, "Alert")
    alert.update(alert_changes(request))
    return {"alert": customer_public(alert)}


@route("DELETE", r"v1/alerts/(?P<id_>\d+)", auth="users")
def delete_alert(request, id_):
    alert = own_record(request, "alerts", id_, "Alert")
    STORE.table("alerts").remove(alert)
    return {"deleted": True}


@route("GET", r"v1/vehicles/(?P<id_>\d+)/coupons", auth="users")
def get_vehicle_coupons(request, id_):
    vehicle = own_vehicle(request, id_)
    return {"coupons": [STORE.public(c) for c in STORE.table("coupons")
                        if c.get("vehicle_id") == vehicle["id"] and not c.get("redeemed")]}


def payments_customer(request):
    customer_id = request.account.get("customer_id")
    return next((c for c in STORE.table("payments_customers")
                 if c["attributes"].get("customerId") == customer_id), None)


def payments_offers(request, table):
    brand = (request.query.get("brand") or [""])[0]
    cat = (request.query.get("cat") or [""])[0]
    return [copy.deepcopy(o) for o in STORE.table(table)
            if o["attributes"].get("brand") == brand and (not cat or o["attributes"].get("type") == cat)]


@route("GET", "v1/payments/customer", auth="users")
def get_payments_customer(request):
    """A customer without a payments account answers without an id."""
    customer = payments_customer(request)
    if customer is None:
        return {"customer": {"attributes": {"customerId": request.account.get("customer_id"),
                                            "hasValidPayment": False, "address": {}}}}
    return {"customer": copy.deepcopy(customer)}


@route("POST", "v1/payments/customer", auth="users")
def create_payments_customer(request):
    email = field(request.body, "email")
    if "@" not in email:
        raise ApiError(422, "Invalid field: email")
    if payments_customer(request) is not None:
        raise ApiError(409, "The payments customer exists already")
    customer = {"id": "cus_" + secrets.token_hex(7),
                "attributes": {"customerId": request.account.get("customer_id"), "hasValidPayment": False,
                               "email": email, "address": {}}}
    STORE.table("payments_customers").append(customer)
    return {"customer": copy.deepcopy(customer)}


@route("GET", "v1/payments/plans", auth="users")
def get_payments_plans(request):
    return {"plans": payments_offers(request, "payments_plans")}


@route("GET", "v1/payments/charges", auth="users")
def get_payments_charges(request):
    return {"charges": payments_offers(request, "payments_charges")}


@route("POST", "v1/payments/ephemeral-key", auth="users")
def create_ephemeral_key(request):
    customer = payments_customer(request)
    if customer is None or customer["id"] != field(request.body, "customer_id"):
        raise ApiError(404, "Payments customer not found")
    now = int(time.time())
    return {"ephemeral_key": {"id": "ephkey_" + secrets.token_hex(8), "object": "ephemeral_key",
                              "associated_objects": [{"id": customer["id"], "type": "customer"}],
                              "created": now, "expires": now + 3600, "livemode": False,
                              "secret": "ek_test_" + secrets.token_hex(12)}}


def unit_vehicle(request, unit_id):
    vehicle = next((v for v in customer_vehicles(request.account) if str(v.get("unit_id")) == str(unit_id)), None)
    if vehicle is None:
        raise ApiError(404, "Unit not found")
    return vehicle


def subscribe(vehicle, months):
    start = time.strftime("%Y-%m-%d")
    year, month, day = (int(p) for p in start.split("-"))
    month += months
    year, month = year + (month - 1) // 12, (month - 1) % 12 + 1
    subscription = {"unit_id": vehicle["unit_id"], "customer_id": vehicle["customer_id"], "length": months,
                    "sub_start": start, "sub_end": "%04d-%02d-%02d" % (year, month, min(day, 28)),
                    "monitored": False, "status": "active", "invoiced": False}
    vehicle.setdefault("unit", {})["subscription"] = subscription
    return subscription


@route("POST", "v1/payments/subscription", auth="users")
def create_payments_subscription(request):
    """Paid with the card the billing service chose; a coupon of the vehicle is redeemed."""
    customer = payments_customer(request)
    if customer is None:
        raise ApiError(404, "Payments customer not found")
    plan_id = field(request.body, "plan_id")
    plan = next((p for p in STORE.table("payments_plans") if p["attributes"].get("stripeId") == plan_id), None)
    if plan is None or not plan["attributes"].get("active"):
        raise ApiError(404, "Plan not found")
    vehicle = unit_vehicle(request, field(request.body, "unit_id"))
    if not field(request.body, "card_id").startswith("pm_"):
        raise ApiError(402, "No valid payment method")
    code = field(request.body, "coupon_code", required=False)
    coupon = None
    if code:
        coupon = next((c for c in STORE.table("coupons") if c.get("couponCode") == code
                       and c.get("vehicle_id") == vehicle["id"] and not c.get("redeemed")), None)
        if coupon is None:
            raise ApiError(422, "Invalid coupon")
        coupon["redeemed"] = True
    customer["attributes"]["hasValidPayment"] = True
    subscription = subscribe(vehicle, BILLING_MONTHS.get(plan["attributes"].get("billingCycle"), 1))
    return {"subscription": dict(subscription, plan_id=plan_id, coupon_code=code)}


@route("POST", "v1/payments/charge", auth="users")
def create_payments_charge(request):
    """Paid by the customer's stored payment method, which only a paid subscription leaves."""
    customer = payments_customer(request)
    if customer is None or customer["attributes"].get("customerId") != field(request.body, "customer_id", int):
        raise ApiError(404, "Payments customer not found")
    charge_id = str(field(request.body, "charge_id", int))
    charge = next((c for c in STORE.table("payments_charges") if c["id"] == charge_id), None)
    if charge is None or not charge["attributes"].get("active"):
        raise ApiError(404, "Charge not found")
    vehicle = unit_vehicle(request, field(request.body, "unit_id", int))
    if not customer["attributes"].get("hasValidPayment"):
        raise ApiError(402, "No valid payment method")
    subscription = subscribe(vehicle, BILLING_MONTHS.get(charge["attributes"].get("billingCycle"), 12))
    return {"charge": {"id": charge_id, "amount": charge["attributes"].get("amount"),
                       "subscription": subscription}}


# ---- Installer (fleet API on an installer site): configuration, fitters, units, customers, users,
# vehicles, address lookup, interest registration, and the S and X series fitting guides

INSTALLER_USER_TYPES = ("fitter", "dealer")
INSTALLER_VEHICLE_FIELDS = ("registration", "vin", "make", "model", "color", "type", "fuel_type")


def installer_account(request):
    """The signed-in account, which must belong to a fitter or dealer site."""
    site = STORE.site(request.account.get("site"))
    if site is None or site.get("user_type") not in INSTALLER_USER_TYPES:
        raise ApiError(403, "Not an installer account")
    return request.account


def installer_unit(id_):
    unit = next((u for u in STORE.table("installer_units") if u["id"] == id_), None)
    if unit is None:
        raise ApiError(404, "Unit not found")
    return unit


def unit_in_use(id_):
    return any(v.get("unit_id") == id_ for v in STORE.table("vehicles"))


def installer_customer(customer):
    return {"id": customer["id"], "company": customer.get("company")}


def installer_address(body):
    """The address fields of a customer or user request; address line 2 and 3 are optional."""
    return {"address": field(body, "address"), "address2": field(body, "address_line_2", required=False) or "",
            "address3": field(body, "address_line_3", required=False) or "",
            "county": field(body, "county"), "postcode": field(body, "postcode"),
            "country": field(body, "country")}


def required_email(body, name="email"):
    email = field(body, name)
    if "@" not in email:
        raise ApiError(422, "Invalid field: " + name)
    return email


@route("GET", "v1/installer/vehicles/options", auth="users")
def get_installer_options(request):
    installer_account(request)
    return copy.deepcopy(STORE.data.get("installer_options") or {"modules": [], "aux_options": []})


@route("GET", "v1/dealership/fitters", auth="users")
def get_fitters(request):
    account = installer_account(request)
    fitters = [u for u in STORE.table("users")
               if u.get("site") == account.get("site") and u.get("type") == "Fitter"]
    return {"users": [{"id": u["id"], "full_name": "%s %s" % (u.get("first_name"), u.get("last_name"))}
                      for u in fitters]}


@route("GET", r"v1/installer/tags/(?P<id_>\d+)", auth="users")
def get_unit_tags(request, id_):
    installer_account(request)
    return {"vtsTags": [{"vtsTag": copy.deepcopy(t)} for t in STORE.table("installer_vts_tags")
                        if t.get("unitId") == int(id_)]}


@route("GET", r"v1/installer/units/(?P<id_>\d+)", auth="users")
def get_installer_unit(request, id_):
    installer_account(request)
    unit = installer_unit(int(id_))
    return {"unit": {"unitId": unit["id"], "type": unit.get("type"), "inUse": 1 if unit_in_use(unit["id"]) else 0}}


@route("GET", "v1/installer/customers", auth="users")
def search_customers(request):
    installer_account(request)
    query = (request.query.get("query") or [""])[0].strip().lower()
    customers = [c for c in STORE.table("customers")
                 if query in (c.get("company") or "").lower() or query in (c.get("email") or "").lower()]
    return {"customers": [installer_customer(c) for c in customers]}


@route("POST", "v1/installer/customers", auth="users")
def create_customer(request):
    installer_account(request)
    body = request.body
    customer = dict({"id": next_id("customers"), "company": field(body, "name"),
                     "email": required_email(body), "primary_phone": field(body, "phone"),
                     "brand": field(body, "brand"),
                     "new_user_notify": 1 if field(body, "notification_user_created", bool, False) else 0,
                     "new_driver_notify": 1 if field(body, "notification_driver_created", bool, False) else 0},
                    **installer_address(body))
    STORE.table("customers").append(customer)
    return {"customer": installer_customer(customer)}


@route("POST", "v1/installer/customers/user", auth="users")
def create_customer_user(request):
    installer_account(request)
    body = request.body
    customer = STORE.find("customers", field(body, "customer_id", int))
    if customer is None:
        raise ApiError(404, "Customer not found")
    email = required_email(body)
    if STORE.accounts(email):
        raise ApiError(422, "This email address is already in use")
    user = dict({"id": next_id("users"), "customer_id": customer["id"], "type": "CustomerSuper",
                 "email": email, "first_name": field(body, "first_name"),
                 "last_name": field(body, "last_name"), "mobile_phone": field(body, "phone"),
                 "permissions": []}, **installer_address(body))
    STORE.table("users").append(user)
    return {"user": {"id": user["id"], "company": customer.get("company")}}


@route("POST", "v1/installer/vehicles", auth="users")
def create_installer_vehicle(request):
    installer_account(request)
    body = request.body
    customer = STORE.find("customers", field(body, "customer_id", int))
    if customer is None:
        raise ApiError(404, "Customer not found")
    unit = installer_unit(field(body, "unit_id", int))
    if unit_in_use(unit["id"]):
        raise ApiError(422, "The unit is already in use")
    fitter = STORE.find("users", field(body, "fitter_id", int))
    if fitter is None or fitter.get("type") != "Fitter":
        raise ApiError(422, "Invalid field: fitter_id")
    modules = (STORE.data.get("installer_options") or {}).get("modules", [])
    if not any(m["id"] == field(body, "driver_module", int) for m in modules):
        raise ApiError(422, "Invalid field: driver_module")
    vehicle = {"id": next_id("vehicles"), "customer_id": customer["id"], "unit_id": unit["id"],
               "dealership_id": customer.get("dealership_id"), "fitter_id": fitter["id"],
               "install_complete": 0, "installed": int(time.time())}
    for name in INSTALLER_VEHICLE_FIELDS:
        vehicle[name] = field(body, name)
    vehicle["colour"] = vehicle.pop("color")
    for name, value in body.items():
        if name not in vehicle and name not in ("color", "customer_id", "unit_id", "fitter_id"):
            vehicle[name] = value
    STORE.table("vehicles").append(vehicle)
    return {"vehicle": STORE.public(vehicle)}


@route("GET", r"v1/installer/address/lookup/(?P<postcode>[^/]+)", auth="users")
def lookup_address(request, postcode):
    installer_account(request)
    key = re.sub(r"(\s|%20)+", "", postcode).upper()
    return {"addresses": copy.deepcopy((STORE.data.get("installer_addresses") or {}).get(key, []))}


@route("POST", "v1/contact/register-interest", auth="users")
def register_interest(request):
    body = request.body
    interest = {"name": field(body, "name"), "interest_type": field(body, "interest_type"),
                "telephone": field(body, "telephone"), "email": required_email(body),
                "business_name": field(body, "business_name", required=False),
                "user_id": request.account["id"]}
    STORE.table("installer_interests").append(interest)
    return {"registered": True}


def series_items(series, table, key=None, id_=None):
    items = (STORE.data.get(series) or {}).get(table, [])
    return [copy.deepcopy(i) for i in items if key is None or i.get(key) == int(id_)]


@route("GET", "v1/s-series/makes", auth="users")
def get_s_makes(request):
    return {"vehicle_makes": series_items("s_series", "makes")}


@route("GET", r"v1/s-series/makes/(?P<id_>\d+)/models", auth="users")
def get_s_models(request, id_):
    return {"vehicle_make_models": series_items("s_series", "models", "vehicleMakeId", id_)}


@route("GET", r"v1/s-series/models/(?P<id_>\d+)/variants", auth="users")
def get_s_variants(request, id_):
    return {"vehicle_model_year_variants": series_items("s_series", "variants", "vehicleModelId", id_)}


@route("GET", "v1/x-series/vehicle-types", auth="users")
def get_x_vehicle_types(request):
    return {"vehicle_types": series_items("x_series", "vehicle_types")}


@route("GET", r"v1/x-series/vehicle-types/(?P<id_>\d+)/makes", auth="users")
def get_x_makes(request, id_):
    return {"vehicle_makes": series_items("x_series", "makes", "vehicleTypeId", id_)}


@route("GET", r"v1/x-series/makes/(?P<id_>\d+)/models", auth="users")
def get_x_models(request, id_):
    return {"vehicle_make_models": series_items("x_series", "models", "vehicleMakeId", id_)}


@route("GET", r"v1/x-series/models/(?P<id_>\d+)/years", auth="users")
def get_x_years(request, id_):
    return {"years": series_items("x_series", "years", "vehicleModelId", id_)}


@route("GET", r"v1/x-series/years/(?P<id_>\d+)/variants", auth="users")
def get_x_variants(request, id_):
    return {"vehicle_model_variants": series_items("x_series", "variants", "vehicleYearId", id_)}


@route("POST", r"v1/x-series/variants/(?P<id_>\d+)/request", auth="users")
def request_x_document(request, id_):
    variant = next((v for v in series_items("x_series", "variants") if v["id"] == int(id_)), None)
    if variant is None:
        raise ApiError(404, "Variant not found")
    STORE.table("x_series_document_requests").append({"variant_id": variant["id"],
                                                      "user_id": request.account["id"],
                                                      "email": request.account.get("email")})
    return {"requested": True}


# ---- Stand-in check: what the installer registered or requested
@route("GET", "__installer")
def get_installer_records(request):
    return {"interests": copy.deepcopy(STORE.table("installer_interests")),
            "document_requests": copy.deepcopy(STORE.table("x_series_document_requests"))}


# ---- Soft key: the phone as a vehicle's Bluetooth key
#
# Keys live in data.json under "soft_keys", one a vehicle: "tag_key" the 16-byte key in hex,
# "phone_id" the phone it was issued to and "_issued" when (epoch seconds; 0: long ago). A new key
# stays pending for "soft_key_settings"'s pending_seconds; its unsupported_unit_ids take none.

def soft_key_settings():
    return STORE.data.get("soft_key_settings", {})


def soft_key_of(vehicle):
    return next((k for k in STORE.table("soft_keys") if k.get("vehicle_id") == vehicle["id"]), None)


def soft_key_public(vehicle, key):
    pending = time.time() - key.get("_issued", 0) < soft_key_settings().get("pending_seconds", 0)
    return {"tag_key": key["tag_key"], "unit_id": vehicle.get("unit_id"), "pending": pending}


@route("GET", r"v1/vehicles/(?P<id_>\d+)/key", auth="users")
def get_soft_key(request, id_):
    vehicle = own_vehicle(request, id_)
    key = soft_key_of(vehicle)
    return {"key": soft_key_public(vehicle, key) if key else None}


@route("POST", r"v1/vehicles/(?P<id_>\d+)/key", auth="users")
def generate_soft_key(request, id_):
    vehicle = own_vehicle(request, id_)
    phone_id = field(request.body, "phoneId", int)
    if vehicle.get("unit_id") in soft_key_settings().get("unsupported_unit_ids", []):
        raise ApiError(422, "This vehicle's unit does not support the phone key")
    key = soft_key_of(vehicle)
    if key is None:
        key = {"vehicle_id": vehicle["id"]}
        STORE.table("soft_keys").append(key)
    # A new enrolment issues a new key, pending again
    key.update({"tag_key": secrets.token_hex(16), "phone_id": phone_id, "_issued": time.time()})
    return {"key": soft_key_public(vehicle, key)}


@route("DELETE", r"v1/vehicles/(?P<id_>\d+)/key", auth="users")
def delete_soft_key(request, id_):
    vehicle = own_vehicle(request, id_)
    key = soft_key_of(vehicle)
    if key is None:
        raise ApiError(404, "No key for this vehicle")
    STORE.table("soft_keys").remove(key)
    return {}



# ---- Alerts list and pushed alerts, account and settings, vehicle groups
#
# Alert events live in data.json under "alert_events" (an event of an alert of "alerts" on a
# vehicle; "acknowledged" is null until the pushed alert is answered), vehicle groups under
# "vehicle_groups" (their "vehicles" hold vehicle ids) and the timezone list under "timezones".

def alert_event_public(event):
    vehicle = STORE.find("vehicles", event.get("vehicle_id")) or {}
    alert = STORE.find("alerts", event.get("alert_id")) or {"id": event.get("alert_id")}
    out = {k: v for k, v in customer_public(event).items() if k not in ("id", "vehicle_id")}
    out.update({"alert_event_id": event["id"], "customer_id": event.get("customer_id"),
                "vehicle": {"id": vehicle.get("id", event.get("vehicle_id")), "alias": vehicle.get("alias"),
                            "registration": vehicle.get("registration")},
                "alert": customer_public(alert)})
    return out


@route("GET", "v1/alert-events", auth="users")
def get_alert_events(request):
    events = sorted(customer_records("alert_events", request.account), key=lambda e: -(e.get("timestamp") or 0))
    return {"alert_events": [alert_event_public(e) for e in events[:positive_int(request, "limit", 50)]]}


@route("PUT", r"v1/alert-events/(?P<id_>\d+)/mark-read", auth="users")
def mark_alert_event_read(request, id_):
    event = own_record(request, "alert_events", id_, "Alert event")
    event["mark_read"] = True
    return {"alert_event": alert_event_public(event)}


@route("PUT", r"v1/alert-events/(?P<id_>\d+)/acknowledge", auth="users")
def acknowledge_alert_event(request, id_):
    event = own_record(request, "alert_events", id_, "Alert event")
    event["acknowledged"] = "confirmed" if field(request.body, "confirmed", bool) else "denied"
    return {"alert_event": alert_event_public(event)}


@route("GET", "__fcm_tokens")
def get_fcm_tokens(request):
    return {"fcm_tokens": {r["email"]: r["_fcm_token"] for name in ("users", "drivers")
                           for r in STORE.table(name) if r.get("_fcm_token")}}


@route("GET", "v1/config/timezones", auth="users")
def get_timezones(request):
    return {"timezones": copy.deepcopy(STORE.data.get("timezones", {}))}


@route("PUT", "v1/customers", auth="users")
def update_customer(request):
    customer = STORE.find("customers", request.account.get("customer_id"))
    if customer is None:
        raise ApiError(404, "Customer not found")
    if "show_map_speed" in request.body:
        customer["show_map_speed"] = field(request.body, "show_map_speed", bool)
    return {"customer": STORE.public(customer)}


@route("GET", r"api/v1/drivers/(?P<id_>\d+)", auth="drivers")
def get_driver(request, id_):
    """A driver may read his own record only."""
    if int(id_) != request.account["id"]:
        raise ApiError(404, "Driver not found")
    return {"data": {"driver": STORE.public(request.account)}}


@route("PUT", "api/v1/drivers", auth="drivers")
def update_driver(request):
    driver = request.account
    changes = {name: field(request.body, name, required=False)
               for name in ("first_name", "last_name", "email", "timezone", "distance_units")
               if name in request.body}
    if "email" in changes and "@" not in (changes["email"] or ""):
        raise ApiError(422, "Invalid field: email")
    if "distance_units" in changes and changes["distance_units"] not in DISTANCE_UNITS:
        raise ApiError(422, "distance_units must be miles or kilometers")
    driver.update(changes)
    return {"data": {"driver": STORE.public(driver)}}


def group_public(group):
    vehicles = [v for v in (STORE.find("vehicles", id_) for id_ in group.get("vehicles", [])) if v]
    return {"id": group["id"], "group_name": group.get("group_name"),
            "group_description": group.get("group_description"), "vehicle_count": len(vehicles),
            "vehicles": [STORE.public(v) for v in vehicles]}


def group_changes(request):
    name = (field(request.body, "group_name") or "").strip()
    if not name:
        raise ApiError(422, "Missing field: group_name")
    vehicle_ids = field(request.body, "vehicles", list)
    for id_ in vehicle_ids:
        if not isinstance(id_, int) or isinstance(id_, bool):
            raise ApiError(422, "Invalid field: vehicles")
        own_vehicle(request, id_)
    return {"group_name": name, "group_description": field(request.body, "group_description", required=False) or "",
            "vehicles": sorted(set(vehicle_ids))}


@route("GET", "v1/vehicle-groups", auth="users")
def get_vehicle_groups(request):
    items = customer_records("vehicle_groups", request.account)[:positive_int(request, "limit", 50)]
    return {"vehicle_groups": [group_public(g) for g in items]}


@route("GET", r"v1/vehicle-groups/(?P<id_>\d+)", auth="users")
def get_vehicle_group(request, id_):
    return {"vehicle_group": group_public(own_record(request, "vehicle_groups", id_, "Group"))}


@route("POST", "v1/vehicle-groups", auth="users")
def create_vehicle_group(request):
    group = dict(group_changes(request), id=next_id("vehicle_groups"),
                 customer_id=request.account.get("customer_id"))
    STORE.table("vehicle_groups").append(group)
    return {"vehicle_group": group_public(group)}


@route("PUT", r"v1/vehicle-groups/(?P<id_>\d+)", auth="users")
def update_vehicle_group(request, id_):
    group = own_record(request, "vehicle_groups", id_, "Group")
    group.update(group_changes(request))
    return {"vehicle_group": group_public(group)}


@route("DELETE", r"v1/vehicle-groups/(?P<id_>\d+)", auth="users")
def delete_vehicle_group(request, id_):
    group = own_record(request, "vehicle_groups", id_, "Group")
    STORE.table("vehicle_groups").remove(group)
    return {"deleted": True}

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "FleetStandIn/1"
    timeout = 30

    def setup(self):
        super().setup()
        if isinstance(self.request, ssl.SSLSocket):
            self.request.do_handshake()

    def log_message(self, format, *args):
        pass

    def do_GET(self):
        self.dispatch()

    do_POST = do_PUT = do_DELETE = do_PATCH = do_GET

    def dispatch(self):
        url = urlsplit(self.path)
        path = url.path.strip("/")
        host = bare_host(self.headers.get("Host"))
        who = ""
        try:
            length = int(self.headers.get("Content-Length") or 0)
            raw = self.rfile.read(length) if length > 0 else b""
            try:
                # The app sends the text "null" for a missing body; fuel sends its POST
                # parameters as a form.
                if (self.headers.get("Content-Type") or "").startswith("application/x-www-form-urlencoded"):
                    body = {k: v[0] for k, v in parse_qs(raw.decode("utf-8")).items()}
                else:
                    body = json.loads(raw) if raw.strip() else None
            except ValueError:
                raise ApiError(400, "The body is not JSON")
            if body is not None and not isinstance(body, dict):
                raise ApiError(400, "The body is not a JSON object")
            request = Request(self.command, host, path, parse_qs(url.query), body or {},
                              self.headers)
            status, answer = 200, self.handle_route(request)
            if request.account is not None:
                who = " [%s %s]" % (request.account.get("email"), request.account.get("id"))
        except ApiError as e:
            status, answer = e.status, {"error": e.message}
        except Exception as e:
            traceback.print_exc()
            status, answer = 500, {"error": "Internal error: %s" % e}
        answer = dict({"status": status, "status_desc": HTTPStatus(status).phrase}, **answer)
        payload = json.dumps(answer).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)
        log("%s %s %s -> %d%s" % (host, self.command, url.path, status, who))

    def handle_route(self, request):
        allowed = False
        for method, pattern, auth, handler in ROUTES:
            match = pattern.match(request.path)
            if not match:
                continue
            if method != request.method:
                allowed = True
                continue
            with STORE.lock:
                if auth is not None:
                    request.account = authenticate(request, auth)
                # Answers hold copies of the records, so they are written outside the lock.
                return handler(request, **match.groupdict())
        if allowed:
            raise ApiError(405, "Method not allowed")
        raise ApiError(404, "Not found: /" + request.path)


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        log("connection error: %s" % (sys.exc_info()[1],))


def main():
    global STORE
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("FLEET_PORT", "443"))
    STORE = Store(DATA_FILE)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(CERT_DIR / "server.pem")
    # The address that stubs/hosts gives the fleet hosts
    address = os.environ.get("FLEET_ADDRESS", "127.0.0.1")
    server = Server((address, port), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True,
                                        do_handshake_on_connect=False)
    log("fleet server stand-in on https://%s:%d (data %s)" % (address, port, DATA_FILE))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
