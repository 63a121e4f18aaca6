for (int i = 0; i < [!NUM_AXIS_VAR]; i++) if (![!ECAT_AXIS_VAR][i].config) return false;
