case [!WRITE_ENTRY_TYPE]:
	{
		[!ENTRY_DATA_TYPE] *[!DATA_VAR] = ([!ENTRY_DATA_TYPE] *) data;
		[!ECAT_WRITE_SDO_PTR_BLOCK]
		break;
	}
