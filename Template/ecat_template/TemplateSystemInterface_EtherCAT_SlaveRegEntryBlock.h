for (int i = 0; i < [!NUM_AXIS_VAR]; i++)
	{
		[!DOMAIN_REG_ENTRY_BLOCK]
	}
