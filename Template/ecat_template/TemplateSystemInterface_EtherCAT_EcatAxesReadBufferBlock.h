case [!READ_ENTRY_TYPE]:
	{
		[!ENTRY_DATA_TYPE] *[!DATA_VAR] = ([!ENTRY_DATA_TYPE] *) data;
		[!ECAT_READ_BUFF_ENTRY_BLOCK]
		break;
	}
