struct [!ECAT_AXES_DEF]
	{
		int id;
		UINT16 alias;
		UINT16 position;
		ec_slave_config_t *config;
		[!ENTRY_OFFSET_DEC_BLOCK]
		[!SDO_PTR_DEC_BLOCK]
		struct
		{
			[!AXIS_IN_ENTRIES_BLOCK]
		} InParam;	// Rx entries, written to the slave
		struct
		{
			[!AXIS_OUT_ENTRIES_BLOCK]
		} OutParam;	// Tx entries, read from the slave
	};
