#!/usr/bin/env bash
# Starts the app in its host, Robolectric, against the stand-in server (stubs/start/StartApp.java).
# DEMO=1 turns demo mode on.
set -euo pipefail
cd "$(dirname "$0")/.."
demo=false
[ "${DEMO:-0}" = 1 ] && demo=true
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dcowlocator.demo=$demo -DtrimStackTrace=true
