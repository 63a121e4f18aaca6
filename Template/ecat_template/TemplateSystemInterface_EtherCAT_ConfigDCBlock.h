ecrt_master_select_reference_clock(master, [!ECAT_AXIS_VAR_1ST].config);
	[!CONFIG_DC_SLAVE_BLOCK]
