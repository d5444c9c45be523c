#!/usr/bin/env bash
# Starts the fleet server stand-in (HTTPS, default port 443; port from $1 or FLEET_PORT) after
# making its certificate with cert.sh.
set -euo pipefail

ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/../.." && pwd)"
bash "$ROOT/stubs/server/cert.sh"
export FLEET_PORT="${1:-${FLEET_PORT:-443}}"
exec python3 "$ROOT/stubs/server/fleet_server.py"
