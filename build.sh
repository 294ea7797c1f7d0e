#!/bin/sh
# Builds the app and runs every test, from a clean checkout and a clean ~/.m2 (extra args go to mvn).
set -e
cd "$(dirname "$0")"
python3 tools/aar-prep.py
exec mvn -B test "$@"
