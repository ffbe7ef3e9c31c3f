#!/usr/bin/env bash
# Starts the app in its host, Robolectric (see src/test/java/solmenia/app/translatez/AppStart.java):
# prints the texts on MainActivity's screen and saves target/main-activity.png where Robolectric can
# draw, with its native graphics (x86_64 only).
set -euo pipefail
cd "$(dirname "$0")/.."
mode=LEGACY
if [ "$(uname -m)" = x86_64 ]; then mode=NATIVE; fi
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=$mode
