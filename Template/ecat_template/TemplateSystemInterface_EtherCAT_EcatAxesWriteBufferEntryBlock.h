for (int i = 0; i < [!NUM_AXIS_VAR]; i++) [!ECAT_AXIS_VAR][i].InParam.[!REGISTER_ENTRY_NAME] = *[!DATA_VAR]++;
