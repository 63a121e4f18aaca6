@echo off
rem Builds the EtherCAT library of [!SYSTEM_INTERFACE_NAME] in Release and Debug.
cd /d "[!EXPORT_PATH]EcatSystem"
"[!ECLIPSE_PATH]\eclipsec.exe" -nosplash -application org.eclipse.cdt.managedbuilder.core.headlessbuild -data "[!EXPORT_PATH]Lib" -import "[!EXPORT_PATH]EcatSystem" -build all
