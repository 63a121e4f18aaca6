static ec_domain_t *[!ECAT_DOMAIN_VAR] = NULL; static uint8_t *[!ECAT_DOMAIN_VAR]_pd = NULL; static ec_pdo_entry_reg_t [!ECAT_DOMAIN_NAME]_regs[[!NUM_DOMAIN_ENTRIES_VAR] + 1];
