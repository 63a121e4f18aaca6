for (int i = 0; i < [!NUM_AXIS_VAR]; i++) *[!DATA_VAR]++ = ([!SDO_ENTRY_TYPE]) EC_READ_U32(ecrt_sdo_request_data([!ECAT_AXIS_VAR][i].sdo.[!SDO_ENTRY_NAME]));
