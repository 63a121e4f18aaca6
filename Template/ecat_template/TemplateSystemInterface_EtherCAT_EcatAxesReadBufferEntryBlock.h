for (int i = 0; i < [!NUM_AXIS_VAR]; i++) *[!DATA_VAR]++ = [!ECAT_AXIS_VAR][i].OutParam.[!REGISTER_ENTRY_NAME];
