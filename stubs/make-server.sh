#!/usr/bin/env bash
# Stand-in installation: writes DIR/WELVEDOR/lib/welvedor.jar holding only the stand-in version
# class, reporting VERSION. Usage: stubs/make-server.sh DIR VERSION
set -euo pipefail
if [ $# -ne 2 ]; then
	echo "usage: $0 DIR VERSION" >&2
	exit 2
fi
here=$(cd "$(dirname "$0")" && pwd)
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
javac --release 8 -d "$work/classes" "$here/com/smartfoxserver/v2/entities/WELVEDORVersion.java"
printf 'Implementation-Version: %s\n' "$2" > "$work/manifest"
mkdir -p "$1/WELVEDOR/lib"
jar cfm "$1/WELVEDOR/lib/welvedor.jar" "$work/manifest" -C "$work/classes" .
