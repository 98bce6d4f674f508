#!/usr/bin/env bash
# Starts a program of the installation that the build lays out in dist/target/install.
# Usage: ./run.sh server|client|console|scheduler|example [program arguments]
# The workspace (-data) is ~/.miterel/<program> unless MITEREL_DATA names another folder.
set -e
here=$(cd "$(dirname "$0")" && pwd)
install=$here/dist/target/install
program=$1
shift
# as the native launchers do, a program that ends with exit code 23 (IApplication.EXIT_RESTART) starts again
while true; do
java ${JAVA_OPTS} \
	--add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED \
	--add-opens java.base/java.lang.reflect=ALL-UNNAMED --add-opens java.base/java.text=ALL-UNNAMED \
	--add-opens java.rmi/java.rmi.server=ALL-UNNAMED --add-opens java.desktop/java.awt.font=ALL-UNNAMED \
	-cp "$install/launcher.jar:$(ls "$install"/plugins/org.eclipse.osgi-*.jar)" com.miterel.launcher.Launcher \
	-configuration "$install/$program/configuration" -data "${MITEREL_DATA:-$HOME/.miterel/$program}" \
	-consoleLog -nosplash "$@" && exit 0 || status=$?
[ "$status" = 23 ] || exit "$status"
done
