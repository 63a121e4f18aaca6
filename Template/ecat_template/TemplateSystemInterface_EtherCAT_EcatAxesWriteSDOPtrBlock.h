for (int i = 0; i < [!NUM_AXIS_VAR]; i++) EC_WRITE_U32(ecrt_sdo_request_data([!ECAT_AXIS_VAR][i].sdo.[!SDO_ENTRY_NAME]), ([!SDO_ENTRY_TYPE]) *[!DATA_VAR]++);
