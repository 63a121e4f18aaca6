case [!READ_ENTRY_TYPE]:
	{
		[!ENTRY_DATA_TYPE] *[!DATA_VAR] = ([!ENTRY_DATA_TYPE] *) data;
		[!ECAT_READ_SDO_PTR_BLOCK]
		break;
	}
