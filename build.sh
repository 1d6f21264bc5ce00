#!/usr/bin/env bash
# Builds the app and runs its tests; installs Debian's aapt and framework resources when missing.
# --limits first prints the size figures (../shared/limits), failing past a limit.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
if [ "${1:-}" = "--limits" ]; then
  python3 ../shared/limits .
  shift
fi
mvn -B "$@" verify
