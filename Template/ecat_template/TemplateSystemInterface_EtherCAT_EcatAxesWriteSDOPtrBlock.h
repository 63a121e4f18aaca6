for (int i = 0; i < [!NUM_AXIS_VAR]; i++, [!DATA_VAR]++)
		{
			SDO_REG request = [!ECAT_AXIS_VAR][i].[!SDO_ENTRY_NAME];
			if (ecrt_sdo_request_state(request) == EC_REQUEST_BUSY) continue;
			EC_WRITE_[!SDO_ENTRY_TYPE](ecrt_sdo_request_data(request), *[!DATA_VAR]);
			ecrt_sdo_request_write(request);
		}
