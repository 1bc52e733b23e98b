#!/usr/bin/env bash
# Starts the stand-in services of stubs/ and runs the app under Robolectric with the given query.
set -uo pipefail
cd "$(dirname "$0")"
log=$(mktemp)
if mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dquery="${1:-guitar}" > "$log" 2>&1; then
  grep -E '^(Search|row) ' target/surefire-reports/com.cyvotor.yt.StartApp-output.txt
else
  cat "$log"; exit 1
fi
